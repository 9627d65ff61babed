/*
 * Loads and keeps the game's images, road tables and level tables, mostly in static fields that
 * other classes read directly. The constructor allocates the UI, bike and state arrays, and
 * loadStage then fills one group per call from /img and /data resources. updateLevelIndex and
 * updateMultiplier derive GameLogic.raceIndex and multiplier from gameState, and applyMultiplier
 * then scales columns 4 to 6 of that levelData row in place. loadBikeImages recolors each bike PNG
 * by rewriting matching PLTE colors and that chunk's CRC before decoding. Logo images are decoded
 * on a background thread, and setOffsets positions them around the canvas center one animation
 * frame at a time.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class GameAssets {
    /**
     * Size of introImages, so stage 1 requests intro_0.png through intro_7.png.
     */
    private static final int introCount = 8;

    /**
     * Reused path buffer that starts with the five characters "/img/"; buildImagePath cuts
     * everything after them before appending a new name.
     */
    public StringBuffer imagePath;
    /**
     * Loop counter shared by loadImages and loadRoadData (row index in the latter); each method
     * resets it to 0 on entry.
     */
    private int imageIndex;
    /**
     * Column counter for the 4 bytes of each road record in loadRoadData.
     */
    private int column;

    // 图片资源数组
    public static Image[] bikeImages;
    public static Image[] bbikeImages;

    public static Image[] flagXImages;
    public static Image[] flagImages;
    public static Image[] guardImages;
    public static Image[] jumpImages;
    public static Image[] patchImages;
    public static Image[] effectImages;
    public static Image[] bgImages;
    public static Image[] uiImages;
    public static Image[] introImages;
    public static Image[] logoImages;
    /**
     * Draw positions indexed like logoImages; initLogoArrays starts each at -20 and setOffsets
     * moves them frame by frame.
     */
    public static int[] logoX;
    public static int[] logoY;

    // 道路数据
    public static int[][] roadSegments;
    /**
     * Number of road records minus 20, set by loadRoadData.
     */
    public int roadLength;

    // 游戏状态
    public static int[] gameState;
    public static int soldItem;
    public static int[] defaultGameState;
    public static int[] trickPoints;

    public static int[][] itemTable = {{0, 0}, {2, 2000}, {3, 4000}, {4, 8000}, {1, 1100}, {2, 1500}, {3, 2000},
            {1, 3000}, {2, 5000}, {3, 7000}};
    public static int[][] challengeData;
    /**
     * Rows indexed by GameLogic.raceIndex; applyMultiplier scales columns 4 to 6 of the current
     * row in place, so the change stays in this shared table.
     */
    public static int[][] levelData;
    public static byte[][] trickKeys;
    public static int[][] raceResults;
    public static int[] inventory;
    public static int[][] slots;
    /**
     * Factor for levelData columns 4 to 6; the static block sets it to 1 and updateMultiplier
     * raises it.
     */
    public static int multiplier;

    // 保存的关卡配置
    public static int savedValue4;
    public static int savedValue5;
    public static int savedValue6;

    /**
     * Two 30-entry buffers filled by loadBackgroundStrips from a pair of consecutive renderer
     * sequences; a sequence longer than 30 values does not fit.
     */
    public int[] firstStrip;
    public int[] secondStrip;

    /**
     * Allocates the static arrays that loadStage and resetProgress write into. uiImages, the bike
     * arrays, gameState, raceResults, inventory and slots are replaced on every construction,
     * while initImages keeps any race image arrays that already exist.
     */
    public GameAssets() {
        uiImages = new Image[34];
        bikeImages = new Image[29];
        bbikeImages = new Image[9];
        initImages();
        gameState = new int[8];
        raceResults = new int[11][4];
        imagePath = new StringBuffer("/img/");
        inventory = new int[6];
        slots = new int[3][2];
        firstStrip = new int[30];
        secondStrip = new int[30];
    }

    /**
     * Acts only when gameState[1] is above 8 and uses GameLogic.raceIndex and multiplier as
     * already set. Example: row 1 holds 60, 40, 20 in columns 4 to 6 and multiplier is 2;
     * saveLevelValues stores them, restoreLevelValues writes the stored values back, and the
     * multiply leaves 120, 80, 40.
     */
    public static void applyMultiplier() {
        if (gameState[1] > 8) {
            // 保存关卡配置
            saveLevelValues();
            restoreLevelValues();
            levelData[GameLogic.raceIndex][4] *= multiplier;
            levelData[GameLogic.raceIndex][5] *= multiplier;
            levelData[GameLogic.raceIndex][6] *= multiplier;
        }
    }

    /**
     * Captures columns 4 to 6 only when column 6 is at most 800; otherwise savedValue4 to
     * savedValue6 keep whatever an earlier call stored.
     */
    private static void saveLevelValues() {
        if (levelData[GameLogic.raceIndex][6] <= 800) {
            savedValue4 = levelData[GameLogic.raceIndex][4];
            savedValue5 = levelData[GameLogic.raceIndex][5];
            savedValue6 = levelData[GameLogic.raceIndex][6];
        }
    }

    /**
     * Writes back whatever was last saved, which may belong to a different row if GameLogic.raceIndex
     * changed since the last save.
     */
    private static void restoreLevelValues() {
        levelData[GameLogic.raceIndex][4] = savedValue4;
        levelData[GameLogic.raceIndex][5] = savedValue5;
        levelData[GameLogic.raceIndex][6] = savedValue6;
    }

    /**
     * 介绍图片装载
     */
    private static void allocIntroImages() {
        // Allocated only when absent, so images already decoded stay in place and loadImages skips
        // them.
        if (introImages == null) {
            introImages = new Image[introCount];
        }
    }

    /**
     * 释放介绍图片资源
     */
    public static void releaseIntroImages() {
        // Dropping the array lets the decoded intro images be collected; the next stage 1
        // allocates a fresh array and loads all eight again.
        if (introImages != null) {
            introImages = null;
        }
        System.gc();
    }

    /**
     * 初始化图片数组
     */
    private static void initImages() {
        // Each array is created only if it is null, so calling this again never discards images
        // already loaded.
        if (flagImages == null) {
            flagImages = new Image[4];
        }
        if (guardImages == null) {
            guardImages = new Image[4];
        }
        if (patchImages == null) {
            patchImages = new Image[8];
        }
        if (flagXImages == null) {
            flagXImages = new Image[4];
        }
        if (jumpImages == null) {
            jumpImages = new Image[4];
        }
        if (effectImages == null) {
            effectImages = new Image[15];
        }
        if (bgImages == null) {
            bgImages = new Image[21];
        }
    }

    /**
     * 加载赛道图片
     */
    private void loadRaceImages() {
        // Arrays must exist before filling; loadImages names files by base and index, giving
        // bg_0.png to bg_20.png, patch_0.png to patch_7.png and so on up to guard_3.png.
        initImages();
        loadImages(bgImages, "bg");
        loadImages(patchImages, "patch");
        loadImages(effectImages, "effect");
        loadImages(jumpImages, "jump");
        loadImages(flagXImages, "flagX");
        loadImages(flagImages, "flag");
        loadImages(guardImages, "guard");
    }

    /**
     * 初始化标志图片及坐标数组
     */
    private static void initLogoArrays() {
        // Recreated on every call, discarding earlier logos; positions start at (-20, -20), above
        // and left of the canvas origin, until setOffsets places each one.
        logoImages = new Image[13];
        logoX = new int[13];
        logoY = new int[13];
        for (int i = 0; i < logoX.length; i++) {
            logoX[i] = -20;
            logoY[i] = -20;
        }
    }

    /**
     * 释放标志图片及坐标数组
     */
    public static void releaseLogoArrays() {
        // After this, setOffsets must not run until initLogoArrays allocates the arrays again,
        // because it writes into logoX and logoY directly.
        logoImages = null;
        logoX = null;
        logoY = null;
        System.gc();
    }

    private void loadLogoImages() {
        // Decoding runs on a new thread, so loadStage(0) returns before the logos exist; until
        // then logoImages entries are null and any code drawing them has to allow for that.
        new Thread(
        ) {
            public final void run() {
                InputStream inputStream = null;
                try {
                    try {
                        inputStream = this.getClass().getResourceAsStream("/img/logo.dat");
                        byte[] data;
                        // readFully reads all 3275 bytes, even from a stream that hands them out in parts.
                        new DataInputStream(inputStream).readFully(data = new byte[3275]);
                        inputStream.close();

                        // 加载标志图片
                        logoImages[0] = Image.createImage(data, 0, 256);
                        logoImages[1] = Image.createImage(data, 256, 268);
                        logoImages[12] = Image.createImage(data, 524, 342);
                        logoImages[8] = Image.createImage(data, 866, 304);
                        logoImages[2] = Image.createImage(data, 1170, 262);
                        logoImages[3] = Image.createImage(data, 1432, 284);
                        logoImages[4] = Image.createImage(data, 1716, 238);
                        logoImages[5] = Image.createImage(data, 1954, 251);
                        logoImages[6] = Image.createImage(data, 2205, 248);
                        logoImages[7] = Image.createImage(data, 2453, 255);
                        logoImages[11] = Image.createImage(data, 2708, 298);
                        logoImages[9] = Image.createImage(data, 3006, 269);
                        // Slots 9 and 10 decode the same byte range, so they show the same picture
                        // as two separate Image objects.
                        logoImages[10] = Image.createImage(data, 3006, 269);
                    } catch (Exception e) {
                    }

                } catch (Throwable localThrowable) {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                    }

                    throw localThrowable;
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 初始化标志资源
     */
    public final void initLogo() {
        // Arrays are allocated before the thread starts, since the thread writes straight into
        // logoImages.
        initLogoArrays();
        loadLogoImages();
    }

    /**
     * 设置坐标偏移
     *
     * @param canvas 画布实例
     * @param frame  当前帧
     */
    public static void setOffsets(GameCanvas canvas, int frame) {
        // Each call applies one frame step relative to canvas.centerX and centerY; logos keep the
        // position their last frame gave them. Frames with no case, such as 0, 1, 6, 7 or anything
        // above 23, change nothing.
        switch (frame) {
            case 2:
                logoX[0] = canvas.centerX - 6;
                logoY[0] = canvas.centerY - 14;
                return;
            case 3:
                logoX[1] = canvas.centerX - 16;
                logoY[1] = canvas.centerY - 6;
                return;
            case 4:
                logoX[2] = canvas.centerX - 27;
                logoY[2] = canvas.centerY + 3;
                return;
            case 5:
                logoX[3] = canvas.centerX - 39;
                logoY[3] = canvas.centerY + 14;
                return;
            case 8:
                logoX[4] = canvas.centerX - 20;
                logoY[4] = canvas.centerY - 15;
                return;
            case 9:
                logoX[5] = canvas.centerX - 19;
                logoY[5] = canvas.centerY - 9;
                return;
            case 10:
                logoX[6] = canvas.centerX - 15;
                logoY[6] = canvas.centerY - 2;
                return;
            case 11:
                logoX[7] = canvas.centerX - 7;
                logoY[7] = canvas.centerY + 5;
                return;
            case 12:
                // Frames 12 to 16 move logo 8 upward: its y offset goes +98, +64, +30, +9, -7
                // while its x offset goes from -75 to -49.
                logoX[8] = canvas.centerX - 75;
                logoY[8] = canvas.centerY + 98;
                return;
            case 13:
                logoX[8] = canvas.centerX - 66;
                logoY[8] = canvas.centerY + 64;
                // Logo 9 enters at frame 13 and moves down until frame 17 (y -108, -75, -41, -23,
                // -7); logo 10 follows one frame later moving up along +98, +64, +30, +9, -7, and
                // logo 11 takes logo 9's path two frames later.
                logoX[9] = canvas.centerX - 6;
                logoY[9] = canvas.centerY - 108;
                return;
            case 14:
                logoX[8] = canvas.centerX - 58;
                logoY[8] = canvas.centerY + 30;
                logoX[9] = canvas.centerX - 14;
                logoY[9] = canvas.centerY - 75;
                logoX[10] = canvas.centerX - 24;
                logoY[10] = canvas.centerY + 98;
                return;
            case 15:
                logoX[8] = canvas.centerX - 53;
                logoY[8] = canvas.centerY + 9;
                logoX[9] = canvas.centerX - 22;
                logoY[9] = canvas.centerY - 41;
                logoX[10] = canvas.centerX - 16;
                logoY[10] = canvas.centerY + 64;
                logoX[11] = canvas.centerX + 35;
                logoY[11] = canvas.centerY - 108;
                return;
            case 16:
                logoX[8] = canvas.centerX - 49;
                logoY[8] = canvas.centerY - 7;
                logoX[9] = canvas.centerX - 27;
                logoY[9] = canvas.centerY - 23;
                logoX[10] = canvas.centerX - 7;
                logoY[10] = canvas.centerY + 30;
                logoX[11] = canvas.centerX + 27;
                logoY[11] = canvas.centerY - 75;
                return;
            case 17:
                logoX[9] = canvas.centerX - 31;
                logoY[9] = canvas.centerY - 7;
                logoX[10] = canvas.centerX - 2;
                logoY[10] = canvas.centerY + 9;
                logoX[11] = canvas.centerX + 19;
                logoY[11] = canvas.centerY - 41;
                return;
            case 18:
                logoX[10] = canvas.centerX + 2;
                logoY[10] = canvas.centerY - 7;
                logoX[11] = canvas.centerX + 14;
                logoY[11] = canvas.centerY - 23;
                return;
            case 19:
                logoX[11] = canvas.centerX + 10;
                logoY[11] = canvas.centerY - 7;
                return;
            case 20:
                // Logo 12 appears at centerX + 79 and slides to centerX + 32 on frame 21, keeping
                // its y.
                logoX[12] = canvas.centerX + 79;
                logoY[12] = canvas.centerY - 7;
                return;
            case 21:
                logoX[12] = canvas.centerX + 32;
                return;
            case 22:
                // Frames 22 and 23 only rewrite x: each logo sits 3 pixels left of its settled x
                // and then 1 pixel left, e.g. logo 0 goes from centerX - 6 to - 9 and then - 7.
                logoX[0] = canvas.centerX - 9;
                logoX[1] = canvas.centerX - 19;
                logoX[2] = canvas.centerX - 30;
                logoX[3] = canvas.centerX - 42;
                logoX[4] = canvas.centerX - 23;
                logoX[5] = canvas.centerX - 22;
                logoX[6] = canvas.centerX - 18;
                logoX[7] = canvas.centerX - 10;
                logoX[8] = canvas.centerX - 52;
                logoX[9] = canvas.centerX - 34;
                logoX[10] = canvas.centerX - 1;
                logoX[11] = canvas.centerX + 7;
                logoX[12] = canvas.centerX + 29;
                return;
            case 23:
                logoX[0] = canvas.centerX - 7;
                logoX[1] = canvas.centerX - 17;
                logoX[2] = canvas.centerX - 28;
                logoX[3] = canvas.centerX - 40;
                logoX[4] = canvas.centerX - 21;
                logoX[5] = canvas.centerX - 20;
                logoX[6] = canvas.centerX - 16;
                logoX[7] = canvas.centerX - 8;
                logoX[8] = canvas.centerX - 50;
                logoX[9] = canvas.centerX - 32;
                logoX[10] = canvas.centerX + 1;
                logoX[11] = canvas.centerX + 9;
                logoX[12] = canvas.centerX + 31;
                break;
            default:
                break;
        }

    }


    /**
     * Fills only the null entries, so repeated calls fill gaps without reloading. An IOException
     * from any image ends the loop at that index, is printed, and leaves the later entries null.
     */
    public final void loadImages(Image images[], String baseName) {
        try {
            int count = images.length;
            for (imageIndex = 0; imageIndex < count; imageIndex++) {
                if (images[imageIndex] == null) {
                    images[imageIndex] = Image.createImage(buildImagePath(baseName, imageIndex));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new String but reuses the shared imagePath buffer, e.g. ("bg", 3) gives
     * "/img/bg_3.png".
     */
    public final String buildImagePath(String baseName, int index) {
        // 确保路径以/img/开头
        imagePath.delete(5, imagePath.length());
        imagePath.append(baseName);
        imagePath.append("_");
        imagePath.append(index);
        imagePath.append(".png");
        return imagePath.toString();
    }

    /**
     * The buffer is sized by available() and then filled with readFully. Any exception is
     * swallowed, so the caller gets null if the stream could not be opened or sized.
     */
    private byte[] readResource(String path) {
        byte data[] = (byte[]) null;
        try {
            InputStream inputStream1;
            data = new byte[(inputStream1 = this.getClass().getResourceAsStream(path)).available()];
            new DataInputStream(inputStream1).readFully(data);
            inputStream1.close();
        } catch (Exception exception) {
        }
        return data;
    }

    /**
     * 加载道路数据
     *
     * @param index 道路索引
     */
    private void loadRoad(int index) {
        // Road files are named by index, e.g. index 7 loads /data/road7.txt.
        final String roadId = "/data/road" + index + ".txt";
        loadRoadData(roadId);
    }

    /**
     * 加载道路数据
     *
     * @param resourcePath 资源路径
     */
    private void loadRoadData(String resourcePath) {
        byte[] data = null;
        int[][] roadData;
        // Each road record is 4 bytes: a 400-byte file gives 100 rows and roadLength 80. Bytes
        // beyond the last full multiple of 4 are dropped.
        roadLength = (roadData = roadSegments = new int[(data = readResource(resourcePath)).length / 4][4]).length - 20;
        if (roadSegments != null) {
            roadSegments = null;
        }
        roadSegments = roadData;

        for (imageIndex = 0; imageIndex < roadData.length; imageIndex++) {
            for (column = 0; column < 4; column++) {
                // Bytes are sign-extended into the int columns, so each value lies between -128
                // and 127.
                roadData[imageIndex][column] = data[imageIndex * 4 + column];
            }
        }
    }


    /**
     * 加载按索引指定的资源
     *
     * @param index 资源索引
     */
    public final void loadStage(int index) {
        // Indices 0 to 5 load one group each and any other index does nothing. Stages 4 and 5 read
        // GameLogic.raceIndex or GameLogic.challengeIndex, which must be set before the call.
        switch (index) {
            case 0:
                loadImages(uiImages, "ui");
                initLogo();
                break;
            case 1:
                allocIntroImages();
                loadImages(introImages, "intro");
                break;
            case 2:
                loadImages(bbikeImages, "bbike");
                loadImages(bikeImages, "bike");
                break;
            case 3:
                loadRaceImages();
                break;
            case 4:
                loadRoad(GameLogic.raceIndex);
                break;
            case 5:
                // Road files from 30 onward are chosen by column 3 of the current challengeData row,
                // e.g. row 2 loads road32.
                loadRoad(30 + challengeData[GameLogic.challengeIndex][3]);
                break;
        }
    }

    /**
     * 更新道路索引值
     */
    public static void updateLevelIndex() {
        // gameState[0] picks a base of 0, 4, 8 or 12 for gameState[1] up to 4; values 5 to 8 add
        // 12 or 16 and 9 to 11 add 16. Example: gameState[0] = 2 gives raceIndex 7 for
        // gameState[1] = 3, 18 for 6 and 26 for 10. An unknown gameState[0] gives 0.
        switch (gameState[0]) {
            case 0:
            case 1:
                if (gameState[1] > 4 && gameState[1] <= 8) {
                    GameLogic.raceIndex = 12 + gameState[1];
                } else if (gameState[1] > 8 && gameState[1] <= 11) {
                    GameLogic.raceIndex = 16 + gameState[1];
                } else {
                    GameLogic.raceIndex = gameState[1];
                }
                break;
            case 2:
            case 3:
                if (gameState[1] > 4 && gameState[1] <= 8) {
                    GameLogic.raceIndex = 12 + gameState[1];
                } else if (gameState[1] > 8 && gameState[1] <= 11) {
                    GameLogic.raceIndex = 16 + gameState[1];
                } else {
                    GameLogic.raceIndex = 4 + gameState[1];
                }
                break;
            case 4:
            case 5:
                if (gameState[1] > 4 && gameState[1] <= 8) {
                    GameLogic.raceIndex = 16 + gameState[1];
                } else if (gameState[1] > 8 && gameState[1] <= 11) {
                    GameLogic.raceIndex = 16 + gameState[1];
                } else {
                    GameLogic.raceIndex = 8 + gameState[1];
                }
                break;
            case 6:
            case 7:
                if (gameState[1] > 4 && gameState[1] <= 8) {
                    GameLogic.raceIndex = 16 + gameState[1];
                } else if (gameState[1] > 8 && gameState[1] <= 11) {
                    GameLogic.raceIndex = 16 + gameState[1];
                } else {
                    GameLogic.raceIndex = 12 + gameState[1];
                }
                break;
            default:
                GameLogic.raceIndex = 0;
                break;
        }
    }

    /**
     * 更新倍数
     */
    public static void updateMultiplier() {
        // Changes multiplier only when gameState[1] is at least 11: 2 for gameState[0] 0 or 1, 3
        // for 2 or 3, 4 for 4 to 7. Otherwise the previous value stays.
        if (gameState[1] >= 11) {
            switch (gameState[0]) {
                case 0:
                case 1:
                    multiplier = 2;
                    break;
                case 2:
                case 3:
                    multiplier = 3;
                    break;
                case 4:
                case 5:
                    multiplier = 4;
                    break;
                case 6:
                case 7:
                    multiplier = 4;
                    break;
            }
        }
    }

    /**
     * 重置计数器
     */
    public static void resetProgress() {
        // Needs the constructor to have allocated slots and inventory; clears all 3 slot pairs and
        // all 6 inventory counts.
        for (int i = 0; i < 3; i++) {
            slots[i][0] = 0;
            slots[i][1] = 0;
        }

        for (int i = 0; i < 6; i++) {
            inventory[i] = 0;
        }
    }

    /**
     * 读取背景条带
     *
     * @param canvas 画布对象
     * @param race   关卡索引
     */
    public final void loadBackgroundStrips(GameCanvas canvas, int race) {
        // Each group of four races maps to an even sequence ID, and the strips come from that ID
        // and the next one. Example: race 6 reads sequences 102 and 103; race 25 or any value
        // outside 1 to 27 reads 112 and 113.
        final int sequenceID;
        switch (race) {
            case 1:
            case 2:
            case 3:
            case 4:
                sequenceID = 100;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                sequenceID = 102;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                sequenceID = 104;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                sequenceID = 106;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
                sequenceID = 108;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                sequenceID = 110;
                break;
            case 25:
            case 26:
            case 27:
                sequenceID = 112;
                break;
            default:
                sequenceID = 112;
                break;
        }
        // readValues overwrites renderer.values, so the first sequence must be copied out before
        // the second is read.
        canvas.renderer.readValues(sequenceID);
        System.arraycopy(canvas.renderer.values, 0, firstStrip, 0, canvas.renderer.values.length);
        canvas.renderer.readValues(sequenceID + 1);
        System.arraycopy(canvas.renderer.values, 0, secondStrip, 0, canvas.renderer.values.length);
    }

    /**
     * 按配色加载车辆图片
     *
     * @param canvas 画布对象
     * @param direction 配色替换方向
     */
    public final void loadBikeImages(GameCanvas canvas, int direction) {
        // The CRC table must be built before remapPalette runs, and initPalette also drops any
        // mapping left from before.
        initPalette(3);
        // Direction 0 maps the three fixed palette colors to the canvas colors and direction 1
        // maps the canvas colors back; any other value adds no entries and the bikes load
        // unchanged.
        switch (direction) {
            case 0:
                addPaletteEntry(5975058, canvas.colorBackground);
                addPaletteEntry(11872266, canvas.colorShadow);
                addPaletteEntry(16729651, canvas.colorAccent);
                break;
            case 1:
                addPaletteEntry(canvas.colorBackground, 5975058);
                addPaletteEntry(canvas.colorShadow, 11872266);
                addPaletteEntry(canvas.colorAccent, 16729651);
                break;
        }
        byte[] data;
        // Uses canvas.loopIndex as the counter, so that field ends equal to bikeImages.length.
        for (canvas.loopIndex = 0; canvas.loopIndex < bikeImages.length; ++canvas.loopIndex) {
            data = readResource(new StringBuffer().append("/img/").append("bike_").append(canvas.loopIndex).append(".png").toString());
            // Recoloring works on the raw file bytes before decoding, so the decoded Image already
            // has the new colors.
            if (paletteCount > 0) {
                remapPalette(data);
            }
            bikeImages[canvas.loopIndex] = Image.createImage(data, 0, data.length);
        }
        // Drops the palette arrays and CRC table; the next call builds them again.
        clearPalette();
    }

    /**
     * Parallel arrays: a PLTE color equal to paletteKeys[j] is rewritten to paletteValues[j];
     * paletteCount counts filled pairs and paletteSize is their capacity.
     */
    public int[] paletteKeys;
    public int[] paletteValues;
    public int paletteCount;
    public int paletteSize;
    /**
     * 256-entry lookup table for the byte-at-a-time CRC, built by buildCrcTable and dropped by
     * clearPalette.
     */
    public int[] crcTable;

    /**
     * The table is built after clearPalette because clearPalette nulls crcTable.
     */
    private void initPalette(int count) {
        paletteSize = count;
        clearPalette();
        buildCrcTable();
    }

    private void addPaletteEntry(int color, int key) {
        // Arrays are created on the first add with paletteSize slots, so at most paletteSize
        // entries may be added before clearPalette.
        if (paletteKeys == null) {
            paletteKeys = new int[paletteSize];
            paletteValues = new int[paletteSize];
        }
        paletteKeys[paletteCount] = color;
        paletteValues[paletteCount++] = key;
    }

    private void clearPalette() {
        paletteKeys = null;
        paletteValues = null;
        paletteCount = 0;
        crcTable = null;
    }

    // 替换PNG调色板中的颜色并重新计算PLTE块的CRC
    private void remapPalette(byte[] data) {
        // Finds the chunk type "PLTE", reads the chunk length from the 4 bytes before it, and
        // treats each 3 bytes of data as one RGB color. idat keeps the offset of the type bytes,
        // which is where the CRC input starts.
        int cursor = this.findChunk(data, "PLTE");
        int idat = cursor;
        int plteLen = readInt(data, cursor - 4);
        int colors = plteLen / 3;
        cursor += 4;

        for (int i = 0; i < colors; ++i) {
            // Reads 4 bytes and drops the last with >>> 8, leaving 24-bit RGB; e.g. bytes 12 34 56
            // xx give 0x123456. For the last color the dropped byte belongs to the CRC.
            int color = readInt(data, cursor) >>> 8;

            for (int j = 0; j < this.paletteCount; ++j) {
                if (color == this.paletteKeys[j]) {
                    data[cursor] = (byte) (this.paletteValues[j] >>> 16 & 255);
                    data[cursor + 1] = (byte) (this.paletteValues[j] >>> 8 & 255);
                    data[cursor + 2] = (byte) (this.paletteValues[j] & 255);
                    // Only the first matching key is applied to an entry, so with duplicate keys
                    // the earlier pair wins.
                    break;
                }
            }

            cursor += 3;
        }

        // The CRC covers the 4 type bytes plus the color data and is written right after them.
        // Example: a 48-byte PLTE gives 16 colors, a CRC over 52 bytes, written 52 bytes past the
        // type.
        int crc = this.computeCrc(data, idat, colors * 3 + 4);
        writeInt(data, idat + 3 * colors + 4, crc);
    }

    /**
     * Big-endian: the byte at offset becomes the top 8 bits of the result.
     */
    private static int readInt(byte[] data, int offset) {
        int result = 0;
        result |= (data[offset] & 255) << 24;
        result |= (data[offset + 1] & 255) << 16;
        result |= (data[offset + 2] & 255) << 8;
        result |= data[offset + 3] & 255;
        return result;
    }

    /**
     * Writes value big-endian, the same order readInt reads.
     */
    private static void writeInt(byte[] data, int offset, int value) {
        data[offset + 3] = (byte) (value & 255);
        data[offset + 2] = (byte) (value >> 8 & 255);
        data[offset + 1] = (byte) (value >> 16 & 255);
        data[offset + 0] = (byte) (value >> 24 & 255);
    }

    private int findChunk(byte[] data, String type) {
        return indexOfBytes(data, type.getBytes());
    }

    /**
     * Returns the first offset where every needle byte matches, or -1; findChunk therefore takes
     * the first occurrence of those bytes anywhere in the file.
     */
    private static int indexOfBytes(byte[] haystack, byte[] needle) {
        for (int i = 0; i < haystack.length; ++i) {
            boolean found = true;

            for (int j = 0; j < needle.length; ++j) {
                if (haystack[i + j] != needle[j]) {
                    found = false;
                    break;
                }
            }

            if (found) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Entry i is byte i run through eight shift steps, XORing in the constant whenever the bit
     * shifted out was 1; updateCrc then needs one lookup per data byte.
     */
    private void buildCrcTable() {
        this.crcTable = new int[256];

        for (int i = 0; i < 256; ++i) {
            int crc = i;

            for (int j = 0; j < 8; ++j) {
                if ((crc & 1) == 1) {
                    crc = -306674912 ^ crc >>> 1;
                } else {
                    crc >>>= 1;
                }
            }

            this.crcTable[i] = crc;
        }

    }

    private int updateCrc(int crc, byte[] data, int offset, int length) {
        int c = crc;

        for (int i = 0; i < length; ++i) {
            // data[i + offset] is sign-extended, and the & 255 keeps the table index between 0 and
            // 255.
            c = this.crcTable[(c ^ data[i + offset]) & 255] ^ c >>> 8;
        }

        return c;
    }

    private int computeCrc(byte[] data, int offset, int length) {
        // Starts from all ones and inverts the result, the conditioning PNG uses for chunk CRCs.
        return ~this.updateCrc(-1, data, offset, length);
    }

    static {
        // Set once when the class loads, before any constructor runs. challengeData has 9 rows
        // whose column 3 runs 0 to 8; levelData has 28 rows, covering the raceIndex values 0 to 27
        // that updateLevelIndex yields for gameState[1] up to 11.
        challengeData = new int[][]{
                {2, 0, 1, 0, 100, 0, 40, 0},
                {3, 0, 1, 1, 100, 0, 45, 200},
                {4, 0, 1, 2, 100, 0, 50, 500},
                {5, 0, 1, 3, 150, 0, 60, 800},
                {0, 0, 1, 4, 150, 0, 70, 1000},
                {1, 0, 1, 5, 150, 0, 80, 1500},
                {6, 0, 1, 6, 200, 0, 100, 3000},
                {7, 0, 1, 7, 200, 0, 100, 4000},
                {4, 0, 1, 8, 200, 0, 100, 5000},
        };

        defaultGameState = new int[]{0, 1, 1, 2, 200, 0, 100, 500};

        trickPoints = new int[]{
                10, 15, 20, 25, 30, 35,
                40, 45, 50, 55, 60
        };

        trickKeys = new byte[][]{
                {-1, -2, -2, 0},
                {-1, -1, -1, 0},
                {-1, -4, 0, 0},
                {-4, -3, -2, 0},
                {-4, -4, -2, 0},
                {-2, -1, -1, 0},
                {-2, -2, -2, 0},
                {-2, -3, -4, 0},
                {-3, -4, 0, 0},
        };

        levelData = new int[][]{
                {1, 0, 0, 0, 0, 0, 0, 0},//0

                {2, 1, 1300, 1200, 60, 40, 20, 0}, // 1
                {2, 2, 1250, 1200, 180, 120, 60, 0},
                {2, 3, 1400, 1200, 375, 250, 125, 0},
                {2, 4, 1420, 1200, 450, 300, 150, 0},// 4

                {2, 5, 1300, 1200, 120, 80, 40, 1},
                {2, 6, 1280, 1200, 360, 240, 120, 1},
                {2, 7, 1400, 1200, 750, 500, 250, 1},
                {2, 8, 1400, 1200, 900, 600, 300, 1}, // 8

                {2, 9, 1300, 1200, 180, 120, 60, 2},
                {2, 10, 1280, 1200, 540, 360, 180, 2},
                {2, 11, 1400, 1200, 1125, 750, 375, 2},
                {2, 12, 1400, 1200, 1350, 900, 450, 2}, // 12

                {2, 13, 1300, 1200, 300, 200, 100, 3},
                {2, 14, 1280, 1200, 900, 600, 300, 3},
                {2, 15, 1400, 1200, 1875, 1250, 625, 3},
                {2, 16, 1400, 1200, 2250, 1500, 750, 3}, // 16

                {2, 17, 1470, 1200, 735, 490, 245, 4},
                {2, 18, 1420, 1200, 840, 560, 280, 4},
                {2, 19, 1350, 1200, 1215, 810, 405, 4},
                {2, 20, 1380, 1200, 1350, 900, 450, 4}, // 20

                {2, 21, 1550, 1200, 2205, 1470, 735, 5},
                {2, 22, 1550, 1200, 2520, 1680, 840, 5},
                {2, 23, 1350, 1200, 3645, 2430, 1215, 5},
                {2, 24, 1380, 1200, 4050, 2700, 1350, 5}, // 24

                {2, 25, 1440, 1200, 1800, 1200, 600, 6},
                {2, 26, 1440, 1200, 1900, 1300, 700, 6},
                {2, 27, 1420, 1200, 1950, 1400, 800, 6},
        };

        // With a factor of 1, applyMultiplier leaves the values unchanged until updateMultiplier
        // raises it.
        multiplier = 1;

    }
}
