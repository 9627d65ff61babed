import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renderizador de texto com fontes em imagem que tambem le os arquivos de dados do jogo (/data/*.txt).
 *
 *  Arquivos usados por essa classe:
 *	 <p>* /img/font_0.png<br>
 *	 * /img/font_1.png<br>
 *	 * /img/font_2.png<br>
 *	 * /img/font_3.png
 */
public final class TextRenderer 
{
	public Graphics graphics;
	
	public Image fontImage0;
	public Image fontImage1;
	public Image fontImage2;
	public Image fontImage3;
	
	
	public int width, height;

	public static byte[] digitBuf;

	public byte[][] tableRows;
	public byte[][] textLines;
	public byte[][] uiRows;
	
	
	
	/** The table's parsed first row values. */
	public int[] values = new int[30];
	public int missingValue = -1000;
	
	public int lineCount;
	public int dataLength;
	
	public int position;
	public byte[] dataBuffer;
	
	
	public TextRenderer(Graphics graphics, int width, int height)
	{
		this.graphics = graphics;
		this.width = width;
		this.height = height;
		
		digitBuf = new byte[1];
		dataBuffer = new byte[9000];
		textLines = new byte[30][22];
		tableRows = new byte[27][22];
		uiRows = new byte[27][22];
	}
	
	
	public final void loadFonts()
	{
		try
		{
			fontImage0 = Image.createImage("/img/font_0.png");
			fontImage1 = Image.createImage("/img/font_1.png");
			fontImage2 = Image.createImage("/img/font_2.png");
			fontImage3 = Image.createImage("/img/font_3.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void drawNumber(int number, int numberOfDigits, int x, int y, int fontId)
	{
		int length = 0;
		if (numberOfDigits == 0)
		{
			length = new Integer(number).toString().length();
		} 
		else 
		{
			length = numberOfDigits;
		}
		
		// desenha os digitos da direita para a esquerda a partir de x
		for (int i = 0; i < length; i++)
		{
			int divider = 10;
			
			for (int j = 0; j < i; j++)
			{
				divider *= 10;
			}
			int value = 0;
			// Digits beyond the number's own length are drawn as zero, so numberOfDigits pads with
			// leading zeros; e.g. 7 with 3 digits draws 007.
			if (i > 0 && number < divider / 10) 
			{
				value = 0;
			} 
			else 
			{
				value = (number / (divider / 10)) % 10;
			}
			// A negative number gives a negative digit and stops drawing at that digit.
			if (value > 9 || value < 0)
			{
				return;
			}
			
			// Only fonts 0 to 2 draw digits; any other fontId draws nothing.
			switch (fontId)
			{
				case 0:
					digitBuf[0] = (byte) (value + 48);
					drawSmallBytes(digitBuf, x - i * 8, y, 0);
					break;
				case 1:
					digitBuf[0] = (byte) (value + 48);
					drawTinyBytes(digitBuf, x - i * 6, y, 0);
					break;
				case 2:
					// Font 2 holds digits 0 to 9 side by side, each 10 wide and 14 high.
					drawGlyph(graphics, x - i * 11, y,
							fontImage2, value * 10,
							0, (byte) 10, (byte) 14);
					break;
			}
		}
	}
	
	private void drawSmallBytes(byte[] bytes, int x, int y, int align)
	{
		if (bytes == null)
		{
			return;
		}
		int bufferWidth = 0;
		bufferWidth = bytes.length;
		
		int rightOffset = 0;
		switch (align)
		{
			case 0:
				rightOffset = 0;
				break;
			case 1:
				// Centre alignment shifts left by half the glyph count times the 8-pixel step;
				// right alignment by the full width less one glyph.
				rightOffset =  8 *
								((bufferWidth - 1)/2) ;
								
				break;
			case 2:
				rightOffset = 8 *
								(bufferWidth - 1);
				break;
		}
		for (int i = 0; i < bufferWidth; i++)
		{
			int verticalOffset = 0;
			int horizontalOffset = 0;
			// Negative bytes are shifted up by 256 and two sheet rows back, so bytes above 127
			// index further into the sheet.
			if (bytes[i] < 0)
			{
				horizontalOffset = 0x100;
				verticalOffset = -2;
			}
			
			// a imagem da fonte tem 32 glifos por linha, a partir do caractere 0x20
			drawGlyph(graphics,
					x - rightOffset + i * 8,
					y, 
					fontImage0,
					((bytes[i] + horizontalOffset - 0x20) % 32) * 7,
					(verticalOffset + ((bytes[i] + horizontalOffset - 0x20) >> 5)) * 9,
					(byte) 7,
					(byte) 9
					);
		}
	}
	
	
	public final void drawSmallString(String text, int x, int y,
			int align)
	{
		byte bytes[] = text.getBytes();
		drawSmallBytes(bytes, x, y, align);
	}
	

	private void drawTinyBytes(byte[] bytes, int x, int y, int align)
	{
		if (bytes == null)
		{
			return;
		}
		int bufferWidth = 0;
		bufferWidth = bytes.length;
		
		int rightOffset = 0;
		switch (align)
		{
			case 0:
				rightOffset = 0;
				break;
			case 1:
				rightOffset =  6 *
								((bufferWidth - 1)/2) ;
				break;
			case 2:
				rightOffset = 6 *
								(bufferWidth - 1);
								
				break;
		}
		for (int i = 0; i < bufferWidth; i++)
		{
			int verticalOffset = 0;
			int horizontalOffset = 0;
			if (bytes[i] < 0)
			{
				horizontalOffset = 0x100;
				verticalOffset = -2;
			}
			
			drawGlyph(graphics,
					x - rightOffset + i * 6,
					y, 
					fontImage1,
					((bytes[i] + horizontalOffset - 0x20) % 32) * 5,
					(verticalOffset + ((bytes[i] + horizontalOffset - 0x20) >> 5)) * 8,
					(byte) 5,
					(byte) 8
					);
		
		}
	}
	
	
	public final void drawTinyString(String text, int x, int y,
			int align)
	{
		byte bytes[] = text.getBytes();
		drawTinyBytes(bytes, x, y, align);
	}
	
	
	public final void drawSign(int xPos, int yPos, int icon)
	{
		if(icon == 0)
		{
			drawGlyph(graphics, xPos, yPos,
					fontImage3,
					0, 0, (byte) 10, (byte) 14);
		}
		else
		{
			drawGlyph(graphics, xPos, yPos,
					fontImage3,
					10, 0, (byte) 10, (byte) 14);
		}
	}
	
	public final void drawSmallRow(byte[][] table, int x, int y, int align, int row)
	{
		if (table == null)
		{
			return;
		}
		int rowWidth = 0;
		rowWidth = table[row].length;
		
		int rightOffset = 0;
		switch (align)
		{
			case 0:
				rightOffset = 0;
				break;
			case 1:
				rightOffset =  8 *
								((rowWidth - 1)/2) ;
								
				break;
			case 2:
				rightOffset = 8 *
								(rowWidth - 1);
				break;
		}
		for (int i = 0; i < rowWidth; i++)
		{
			int verticalOffset = 0;
			int horizontalOffset = 0;
			// Rows use a one-row back-shift for high bytes, while drawSmallBytes uses two.
			if (table[row][i] < 0)
			{
				horizontalOffset = 0x100;
				verticalOffset = -1;
			}
			
			drawGlyph(graphics,
					x - rightOffset + i * 8,
					y, 
					fontImage0,
					((table[row][i] + horizontalOffset - 0x20) % 32) * 7,
					(verticalOffset + ((table[row][i] + horizontalOffset - 0x20) >> 5)) * 9,
					(byte) 7,
					(byte) 9
					);
		}
	}
	
	
	
	public final void drawTinyRow(byte[][] table, int x, int y, int align, int row)
	{
		if (table == null)
		{
			return;
		}
		int rowWidth = 0;
		rowWidth = table[row].length;
		
		int rightOffset = 0;
		switch (align)
		{
			case 0:
				rightOffset = 0;
				break;
			case 1:
				rightOffset =  6 *
								((rowWidth - 1)/2) ;
				break;
			case 2:
				rightOffset = 6 *
								(rowWidth - 1);
								
				break;
		}
		for (int i = 0; i < rowWidth; i++)
		{
			int verticalOffset = 0;
			int horizontalOffset = 0;
			if (table[row][i] < 0)
			{
				horizontalOffset = 0x100;
				verticalOffset = -1;
			}
			
			drawGlyph(graphics,
					x - rightOffset + i * 6,
					y, 
					fontImage1,
					((table[row][i] + horizontalOffset - 0x20) % 32) * 5,
					(verticalOffset + ((table[row][i] + horizontalOffset - 0x20) >> 5)) * 8,
					(byte) 5,
					(byte) 8
					);
					
		}
	}
	
	
	
	
	/**
	 * Desenha um glifo recortando a area (glyphX, glyphY) da imagem da fonte
	 */
	
	private void drawGlyph(Graphics graphics, int x, int y, Image fontImage,
			int glyphX, int glyphY, byte glyphWidth, byte glyphHeight)
	{
		graphics.setClip(x, y, glyphWidth, glyphHeight);
		
		// The whole font sheet is drawn shifted by (glyphX, glyphY) and the clip keeps only one
		// glyph cell; the clip is then reset to the full screen size.
		graphics.drawImage(fontImage, x - glyphX, y - glyphY,
				Graphics.LEFT | Graphics.TOP);
		graphics.setClip(0, 0, width, height);
	}
	
	/**
	 * Splits the string into lines of at most total/partSize characters,
	 * breaking at spaces, and copies each line into the buffer when it is
	 * not null. Returns the number of lines.
	 * @param buffer
	 * @param string
	 * @param total	the max string size
	 * @param partSize	the number of parts the total is divided into
	 */
	private static int wrapText(byte[][] buffer, byte[] string, int total,
	      int partSize)
	  {
		 if (string == null)
		 {
			return -1;
		 }
		
		int maxLineSize = divide(total, partSize);
		int charLength = 0;
		int endPointer = 0;
		int currentPointer = 0;
		int nextSpace = 0;
		boolean flagEndOfFirstLine = true;
		int i = 0;// controla no buffer aonde eu to entrando com o texto
		
		int stringSize = strLength(string);
		// Lines are cut at spaces once their length reaches total/partSize characters; words are
		// never split, and copyRange cuts a longer word at the row's end.
		while (endPointer <= stringSize)
		{
			// The search starts one past the current space so the space that ended the last line
			// is not found again.
			nextSpace = indexOfByte(string, 0x20, currentPointer + 1);
			if(nextSpace < 0)
			{
				nextSpace = stringSize+1;
				charLength += (stringSize-1)- (currentPointer);
			}
			else
			{
				charLength += nextSpace - (currentPointer);
			}
			// current chars + available in the next word.
			if ((charLength < maxLineSize) && nextSpace <= stringSize)
			{
				// goes to next word
				currentPointer = nextSpace;
			}
			else
			{
			
				// A word too long for a line takes a line of its own, so the pointer always moves on.
				if(charLength < maxLineSize || currentPointer == endPointer)
				{
					currentPointer = nextSpace;
				}
				if(currentPointer > stringSize)
				{//last line copy
					// Only the first line starts at endPointer; later lines start one past it to
					// skip the separating space.
					if (flagEndOfFirstLine)
					{
						if(buffer != null)
						{
							copyRange(buffer[i], string, (endPointer), (stringSize));
						}
						flagEndOfFirstLine = false;
					}
					else
					{
						if(buffer != null)
						{
							copyRange(buffer[i], string, endPointer + 1, (stringSize));
						}
					}
				}
				else
				{//normal line
					if (flagEndOfFirstLine)
					{
						if(buffer != null)
						{
							copyRange(buffer[i], string, (endPointer), (currentPointer));
						}
						flagEndOfFirstLine = false;
					}
					else
					{
						if(buffer != null)
						{
							copyRange(buffer[i], string, (endPointer + 1), (currentPointer));
						}
					}
				}
				// resets
				endPointer = currentPointer;
				i++;
				charLength = 0;
			}
		}
		// With a null buffer nothing is copied and only the line count is returned.
		return i;
	}
	
	
	
	public final void loadData(String resourcePath)
	{
		try
		{
			InputStream in = getClass()
					.getResourceAsStream(
							new StringBuffer("/data/").append(resourcePath)
									.append(".txt").toString());
			
			int count;
			dataLength = 0;
			// One read may return only part of the file, so reading goes on until its end.
			while (dataLength < dataBuffer.length
					&& (count = in.read(dataBuffer, dataLength, dataBuffer.length - dataLength)) > 0)
			{
				dataLength += count;
			}
			in.close();
			// Writes a zero terminator after the data, so the file must be shorter than the
			// 9000-byte buffer; a missing or longer file loads nothing.
			dataBuffer[dataLength] = 0;
			
		} catch (Exception e)
		{
			dataLength = 0;
			e.printStackTrace();
		}
		
		countLines();
		position = 0;
	}
	
	/**
	 * Wraps the text of the given table ID into textLines and returns its line count
	 * 
	 * @param tableID
	 *            the table ID
	 */
	public final int loadWrappedText(int tableID, int partSize)
	{
		byte[] text = null;
		int totalSize = partSize * 5;
		int result = 0;
		
		// get the position of the table
		readValues(tableID);
		// read the table's data
		text = readLine();
		
		// The first pass only counts lines; textLines is then rebuilt with 50 rows of totalSize/5
		// bytes and filled.
		result = wrapText(null, text, totalSize, 5);
		textLines = new byte[50][divide(totalSize, 5)];
		wrapText(textLines, text, totalSize, 5);
		
		return result;
	}
	
	/**
	 * 	Reads the table's rows into the buffer and returns their count,
	 * 	given by the table's first value
	 */
	
	public final int readRecords(byte[][] buffer, int tableID)
	{
		byte[] line = null;
		// get the position of the table
		readValues(tableID);
		// read the table's data
		
		for(int i = 0 ; i < values[0] ; i++)
		{
			
			line = readLine();
			// A row that starts at '<' returns null from readLine and throws here.
			buffer[i] = new byte[line.length];
			copyRow(buffer, i, line, 0, line.length);
		}
		
		return values[0];
	}
	
	public final int readValues(int tableID)
	{
		int valueCount = 0;
		for (int j = 0; j < values.length; j++)
		{
			values[j] = missingValue;
		}
		
		// A missing id resets position to 0 and returns -1, with every value left at missingValue.
		position = findRecord(tableID);
		// if the register aren't found in the file
		if (position == -1)
		{
			position = 0;
			return -1;
		}
		// Each '+' marks one value on the header line; more than 30 overflow values.
		while (skipTo('+'))
		{
			values[valueCount] = parseNumber(position);
			valueCount++;
		}
		// pula o fim da linha de valores
		position = position + 2;
		
		return valueCount;
	}
	
	private byte[] readLine()
	{
		StringBuffer str = new StringBuffer();
		int i = position;
		byte[] result = null;
		while (i < dataLength)
		{
			// field end
			if (dataBuffer[i] == '<')
			{
				position = i;
				return null;
			} 
			else if (dataBuffer[i] == '\n')
			{
				try
				{
					result = new byte[i - position];
					copyBytes(dataBuffer, position, i - position, result);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			i++;
		}
		position = i + 1;
		return result;
		
	}
	
	private static void copyRow(byte[][] buffer, int line, byte[] source, int start, int length)
	{
		int i;
		for (i = 0; i < length; i++)
		{
			buffer[line][i] = source[start + i];
		}
	}
	
	private static void copyBytes(byte[] source, int start, int length, byte[] buffer)
	{
		int i;
		for (i = 0; i < length; i++)
		{
			buffer[i] = source[start + i];
		}
	}
	
	public final void clearTable()
	{
		for (int l = 0; l < textLines.length; l++)
		{
			for (int c = 0; c < textLines[l].length; c++)
			{
				textLines[l][c] = 0;
			}
		}
	}
	
	/*
	 * Count lines of text by checking line breaks and saves into "lineCount"
	 */
	private void countLines()
	{
		lineCount = 0;
		for (int i = 0; i < dataLength; i++)
		{
			if (dataBuffer[i] == '\n')
			{
				lineCount++;
			}
		}
	}
	
	/*
	 * Returns the number represented by the characters starting at position
	 * "start" and moves the file pointer past it
	 */
	private int parseNumber(int start)
	{
		boolean isNegative = false;
		int num = 0;
		int i = start;
		// Skips any non-digit lead such as '<' or '+'; a '-' anywhere in the run makes the whole
		// number negative.
		while (i < dataLength && (dataBuffer[i] < '0' || dataBuffer[i] > '9')
				&& dataBuffer[i] != '-')
		{
			i++;
		}
		
		while (i < dataLength
				&& ((dataBuffer[i] >= '0' && dataBuffer[i] <= '9') || dataBuffer[i] == '-'))
		{
			if (dataBuffer[i] == '-')
			{
				isNegative = true;
			} else
			{
				num *= 10;
				num += dataBuffer[i] - '0';
			}
			i++;
		}
		if (isNegative)
		{
			num *= -1;
		}
		
		position = i;
		
		return num;
	}
	
	/*
	 * Move to the next character in the data file that is the same as "c",
	 * parameter. The file pointer is set to the position of c. If the file
	 * pointer had reached the end of the current line (i.e. a new line break
	 * was found), the pointer is set just before that line break, and the
	 * method returns false, otherwise it returns true
	 */
	private boolean skipTo(char c)
	{
		int i = position;
		while (i < dataLength)
		{
			if (dataBuffer[i] == '\n')
			{
				// Stops before the line break so the caller's step of 2 lands at the next line.
				position = i - 1;
				return false;
			} else if (dataBuffer[i] == c)
			{
				break;
			}
			
			i++;
		}
		
		position = i;
		return true;
	}
	
	/*
	 * This function returns the start position in the data source where the table
	 * element with the identification "id" starts. If none is found, -1 is
	 * returned.
	 */
	private int findRecord(int id)
	{
		for (int i = 0; i < dataLength; i++)
		{
			
			if (dataBuffer[i] == '<')
			{
				// parseNumber also moves position, but findRecord keeps scanning from i.
				if (parseNumber(i) == id)
				{
					return i;
				}
			}
			
		}
		
		return -1;
		
	}
	

	
	private static int divide(int dividend, int divisor)
	{
		return dividend / divisor;
	}
	
	private static int strLength(byte[] ident)
	{
		int index = 0;
		if(ident == null) return -1;
		
		while((index < ident.length) && (ident[index]) != 0)
		{
			index++;
		}
		return index;
	}
	
	private static int indexOfByte(byte[] source, int item, int fromIndex)
	{
		if(source == null) return -2;
		// Distinct negative codes tell apart a null source and a start past the end from not found
		// (-1).
		if(source.length < fromIndex)
		{
			return -3;
		}
		
		for(int i = fromIndex, len = source.length; i < len; i++)
		{
			if(source[i] == item)
			{
				return i;
			}
		}
		return -1;
	}

	private static int copyRange(byte[] dest, byte[] source, int from, int to)
	{
		if(dest == null) return -1;
		if(source == null) return -2;
		if(from < 0) return -3;
		if(from  > source.length) return -4;
		if(to < 0) return -5;
		
		final int lengthSource = source.length;
		
		int lengthCalc = to-from;
		
		for(int i = 0; i < lengthCalc && i < dest.length; i++)
		{
			// Indices past the source end write zeros, but from+i equal to the length still reads
			// out of range.
			if(from+i > lengthSource)
			{
				dest[i] = 0;
			}
			else
			{
				dest[i] = source[from+i];
			}
		}
		return 1;
	}
	
}
