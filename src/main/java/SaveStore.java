import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * For saving e.g. settings and progress in a record store.
 */
public final class SaveStore {
	
	private RecordStore store = null;

	/** current position where bytes are written to or read from */
	private int position = 0;

	/** whether the store is open for writing - the alternative being open only for reading */
	private boolean writing = false;
	
	public byte[] buffer = null;
	
	public SaveStore() {
		
	}
	
	/**
	 * Opens the named store; opening for writing deletes any old contents first.
	 */
	public final boolean open(String name, boolean isWriter) {
		boolean isSavePerformable = false;
		
		position = 0;
		if(isWriter == true){
			try {
				// Deleting first means each save holds only the one record written at close.
				RecordStore.deleteRecordStore(name);
			} catch (Exception ex) {
				
			}
		}
		writing = isWriter;
		try {
			store = RecordStore.openRecordStore(name, isWriter);
			isSavePerformable = true;
		} catch (RecordStoreNotFoundException e) {
			isSavePerformable = false;
		} catch (RecordStoreException e) {
			isSavePerformable = false;
		} catch (NullPointerException e) {
			isSavePerformable = false;
		}
		if(isSavePerformable == true) {
		if (isWriter == true) {
			buffer = new byte[128];
		} else {
			try {
				// Readers always read record 1, the single record a writer adds.
				buffer = store.getRecord(1);
			} catch (RecordStoreException ex) {
				
			}
		}
		}
		
		return isSavePerformable;
	}
	
	public final void close() {
		try {
			if (writing == true) {
				try {
					// Only the bytes actually written are stored, not the whole 128-byte buffer.
					store.addRecord(buffer, 0, position);
				} catch (RecordStoreException ex) {
					
				}
			}
			store.closeRecordStore();
			store = null;
			System.gc();
		} catch (RecordStoreException ex) {
			
		}
		buffer = null;
	}
	
	public final int readInt() {
		int val = readInt(buffer, position);
		position += 4;
		
		return val;
	}
	
	// big-endian: 1 word = 4 consecutive bytes
	private static int readInt(byte[] b, int offset) {
		int val = 0;
		
		// Masking with 0xff keeps sign extension from corrupting the upper bytes; bytes 0,0,1,2
		// give 258.
		val = ((b[offset+0] & 0xff) << 24) + ((b[offset+1] & 0xff) << 16) + ((b[offset+2] & 0xff) << 8) + (b[offset+3] & 0xff);
		
		return val;
	}
	
	public final void writeInt(int val) {
		writeInt(buffer, position, val);
		position += 4;
	}
	
	/**
	 * Stores most significant byte first, matching readInt; 258 becomes 0,0,1,2.
	 */
	private static void writeInt(byte[] b, int offset, int val) {
			b[offset+3] = (byte) (val & 255);
			b[offset+2] = (byte) ((val >> 8) & 255);
			b[offset+1] = (byte) ((val >> 16) & 255);
			b[offset] = (byte) ((val >> 24) & 255);
	}
	
	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException ex1) {
			ex1.printStackTrace();
		} catch (RecordStoreException ex2) {
			ex2.printStackTrace();
		}
	}
}
