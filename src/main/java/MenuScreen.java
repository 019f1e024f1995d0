import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static screen handlers. Each public handler is called with a phase id and acts only on the
 * phases it tests.
 */
public final class MenuScreen {
    /**
     * Screen id captured on entry; exitScreen reads it to decide what to free.
     */
    private static int lastAction;
    /**
     * Stage index saved when enterScreen runs phase 3.
     */
    public static int menuPage;
    /**
     * Read in pairs per stage: top then bottom gradient colour.
     */
    private static int[] colors = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
    };
    private static int exitTicks;
    private static int cheatProgress;
    private static int cheatTarget = 15;
    private static int[] bitFlags = { 2, 2, 8, 64, 512
    };
    private static int[] bitMasks = { 0, 1, 3, 7, 15
    };
    private static int cheatFlashTimer = 0;
    public static String infoText = null;
    public static boolean busy;
    private static String[] labels;
    private static int itemCount;
    private static int choice;
    /**
     * Built once at class load, so GloftMBRC.instance must already be set. A missing property
     * appends as "null".
     */
    private static String versionTag = new StringBuffer().append(((MIDlet) GloftMBRC.instance).getAppProperty("MIDlet-Version")).append("|").toString();
    private static int phase;
    private static int[] barColors = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0
    };
    private static boolean introShown;
    private static int chosenItem;
    private static int focusIndex;
    private static int nextPage;
    private static int nextState;
    private static int splashOption;
    private static int messageTitle;
    private static int messageBody;
    private static int messageSoftkey;
    private static int[] selection;
    private static String[] itemLabels;
    private static int[] options;
    private static String[] values;
    private static int slotCount;
    private static int selectedIndex;
    private static StringBuffer entryBuffer;
    private static String previousEntry;
    private static int lastKey = -1;
    public static final byte[] fontData = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    private static int[] positionTable = { 768, 1023, 960, 1023, 896, 1023, 1023, 1023
    };
    private static int tickCounter;
    private static boolean dateValid = false;
    private static boolean entryNonEmpty = false;
    private static long startTime;
    private static long currentTime;
    static boolean active3;
    private static int splashFrames;
    private static boolean splashReady;
    private static Image splashImage;
    private static Image logoImage;
    private static int cachedVersion = -1;
    private static int scrollOffset;
    private static int currentPage;
    private static int gradeIndex;
    public static boolean showOverlay = false;
    static int[] levelCoords = { 15, 27, 30
    };
    static int[] stepCoords = { 33, 22, 18
    };
    private static int[] currentOptions;
    private static int animTick;
    private static int blinkTick;
    private static int frameCounter = 0;
    private static boolean hardMode;
    private static boolean warningShown;
    private static int animFrame;
    private static boolean commandHandled;
    private static boolean menuBuilt = false;
    private static boolean firstFrame = false;
    private static boolean dirty = true;
    static boolean transitioning;
    /**
     * levelCoords and stepCoords interleaved, each entry followed by 1 or 2: (15,1) (27,1) (30,1)
     * (33,2) (22,2) (18,2).
     */
    private static int[] stepValues = { 15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2
    };
    static int cursorX;
    private static int[] buttons = { 27, 0, 20, 0, 26, 0, 17, 0, 31, 0
    };
    private static int leftValue;
    private static int rightValue;
    private static boolean animating;
    private static byte[] header;
    private static byte[] frameTab;
    private static boolean newRecord;
    private static String[] pages;
    private static String[] menuItems;
    private static int hoverIndex;
    private static String loadedText = "";
    private static int textX;
    private static String lastMessage;
    private static int textY;
    private static int scrollTarget;
    private static int scrollDir;
    private static int direction = 0;
    private static boolean dragging = false;
    private static int itemHeight;
    private static int movementFrames;
    static boolean loadingDone;
    private static int oldY = 0;
    private static boolean buttonsVisible;
    private static int nextY;
    private static int targetY;
    private static int backgroundX;
    private static int backgroundY;
    static boolean redraw;
    private static boolean initialized;
    private static int barWidth;
    private static int currentValue;
    private static int targetValue;
    private static int maxValue;
    private static int barLength = 0;
    private static int[] maxValues = { 800, 500
    };
    private static int[] barFillColors = { 16776960, 16711680
    };
    private static int[] barBorderColors = { 16777114, 16751258
    };
    private static int eventX;
    private static int eventY;
    private static int animationIndex;
    private static int[] levelOrder = { 0, 1, 2, 3, 4
    };

    static {
        String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
        };
        int[] colors_4A = { 3692177, 8794430, 7689500, 2973241, 9253345
        };
        int[] colors_4B = { 3957247, 10892089, 14925343, 3397177, 10050038
        };
        int[] colors_4C = { 6210303, 16729689, 16765505, 9699169, 6098851
        };
        int[] colors_4D = { 435199, 14241374, 11824433, 1292120, 10050038
        };
        int[] colors_4E = { 418553, 12331838, 8668439, 166461, 6098851
        };
        int[] colors_4F = { 7328255, 15967151, 15969657, 6091920, 13280255
        };
    }

    // Screen handlers take a phase: 0 init, 1 update, 2 paint, 3 exit.
    public static void enterScreen(int screenId) {
        if (screenId == 0) {
            lastAction = GameCore.getScreen();
            // The background is rebuilt only on entry to screen 6 or 8–12, or when the stage
            // differs from menuPage, the stage recorded when this screen last exited. Otherwise
            // the background from the previous visit is reused as it stands.
            if (lastAction == 6 || menuPage != GameCore.stageIndex || (lastAction >= 8 && lastAction <= 12)) {
                if (lastAction == 6 || (lastAction >= 8 && lastAction <= 12)) {
                    if (lastAction == 8) {
                        GameCore.backgroundCount = 3;
                        GameCore.backgroundAnims = (new int[] { 23, 1, 24, 1, 25, 1
                        });
                        GameCore.gradientTop = 5328205;
                        GameCore.gradientBottom = 6858447;
                    } else {
                        GameCore.backgroundCount = 3;
                        GameCore.backgroundAnims = (new int[] { 23, 1, 24, 1, 25, 1
                        });
                        GameCore.gradientTop = 16089387;
                        GameCore.gradientBottom = 6858447;
                    }
                } else if (GameCore.stageIndex < 6) {
                    int index = 0;
                    GameCore.backgroundCount = 3;
                    GameCore.backgroundAnims = (new int[] { 23, 1, 24, 1, 25, 1
                    });
                    GameCore.backgroundAnims[0] = 23;
                    if (GameCore.stageIndex >= 0) {
                        // two gradient colours per stage
                        GameCore.gradientTop = colors[GameCore.stageIndex << 1];
                        GameCore.gradientBottom = colors[(GameCore.stageIndex << 1) + 1];
                    }
                }
            }
            // animList is laid out in pairs, and animCount gives how many pairs are counted for
            // the screen.
            switch (lastAction) {
            case 2:
                GameCore.elementCount = 18;
                GameCore.elementList = (new int[] {
                        6, 11, 16, 255, 3, 1, 10, 4, 9, 5,
                        8, 5, 5, 1, 4, 15, 7, 4, 11, 1,
                        12, 3, -1, 1, -1, 0, 19, -1, 2, 1,
                        20, -1, 21, 1, -1, 1
                });
                GameCore.textCount = 2;
                // Setting 38 holds the chosen language (see handleLanguageSelect), so the text id
                // is offset by it. For example, language 2 gives text 71.
                GameCore.textList = new int[] {
                        69 + GameCore.getSetting(38), 17
                };
                break;

            case 3:
                GameCore.animCount = 1;
                GameCore.animList = (new int[] { 1, 1
                });
                GameCore.titleVisible = false;
                break;

            case 5:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 76, 1, 77, 1
                };
                GameCore.iconCount = 1;
                GameCore.iconIds = new int[1];
                // iconTypes is sized from iconCount, so it always matches iconIds in length.
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[0] = 28;
                GameCore.iconTypes[0] = 0;
                GameCore.titleVisible = false;
                break;

            case 6:
                GameCore.animCount = 3;
                GameCore.animList = new int[] { 26, 1, 27, 1, 81, 1
                };
                GameCore.iconCount = 5;
                GameCore.iconIds = new int[5];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[0] = 28;
                GameCore.iconTypes[0] = 3;
                GameCore.iconIds[1] = 102;
                GameCore.iconTypes[1] = 0;
                // iconIds[2] keeps the 0 from allocation; only its type is set.
                GameCore.iconTypes[2] = 1;
                GameCore.iconIds[3] = 108;
                GameCore.iconTypes[3] = 2;
                GameCore.iconIds[4] = 29;
                GameCore.iconTypes[4] = 3;
                break;

            case 8:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 26, 1
                };
                GameCore.iconCount = 2;
                GameCore.iconIds = new int[2];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[0] = 102;
                GameCore.iconTypes[0] = 0;
                break;

            case 9:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 26, 1
                };
                GameCore.iconCount = 2;
                GameCore.iconIds = new int[2];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[0] = 102;
                GameCore.iconTypes[0] = 0;
                break;

            case 10:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 26, 1
                };
                GameCore.iconCount = 2;
                GameCore.iconIds = new int[2];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[0] = 102;
                GameCore.iconTypes[0] = 0;
                break;

            case 13:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 78, 1, 79, 3
                };
                GameCore.iconCount = 5;
                GameCore.iconIds = new int[5];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[1] = 95;
                GameCore.iconTypes[1] = 2;
                GameCore.iconIds[2] = 96;
                GameCore.iconTypes[2] = 3;
                GameCore.iconIds[3] = 97;
                GameCore.iconTypes[3] = 4;
                GameCore.iconIds[4] = 98;
                GameCore.iconTypes[4] = 5;
                break;

            case 14:
            case 140:
            case 141:
                GameCore.animCount = 3;
                // Screens 14, 140 and 141 share one list; 140 counts four pairs and the others
                // three.
                if (lastAction == 140) {
                    GameCore.animCount++;
                }
                GameCore.animList = new int[] { 26, 1, 14, 1, 80, 1, 81, 1
                };
                GameCore.iconCount = 10;
                GameCore.iconIds = new int[10];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds = new int[GameCore.iconCount];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[1] = 102;
                GameCore.iconTypes[1] = 0;
                GameCore.iconIds[3] = 108;
                GameCore.iconTypes[3] = 2;
                GameCore.iconIds[6] = 106;
                GameCore.iconTypes[6] = 4;
                GameCore.iconIds[7] = 107;
                GameCore.iconTypes[7] = 4;
                GameCore.iconIds[8] = 109;
                GameCore.iconTypes[8] = 4;
                GameCore.iconIds[9] = 29;
                GameCore.iconTypes[9] = 4;
                break;

            case 15:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 49, 255, 50, 1
                };
                break;

            case 16:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 43, 1
                };
                break;

            case 17:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 42, 255
                };
                break;

            case 18:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 83, 1
                };
                break;

            case 19:
                GameCore.animCount = 3;
                GameCore.animList = new int[] { 63, 255, 64, 255, 65, 255
                };
                break;

            case 20:
                GameCore.animCount = 5;
                GameCore.animList = new int[] { 57, 255, 58, 255, 59, 1, 60,
                        1, 61, 1
                };
                break;

            case 21:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 67, 1
                };
                break;

            case 22:
                GameCore.animCount = 3;
                GameCore.animList = new int[] { 37, 255, 38, 15, 39, 1
                };
                break;

            case 23:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 54, 255, 55, 1
                };
                break;

            case 24:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 51, 1, 52, 1
                };
                break;

            case 25:
                GameCore.animCount = 2;
                GameCore.animList = new int[] { 40, 255, 41, 1
                };
                break;

            case 26:
            case 31:
            case 33:
            case 34:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 82, 1
                };
                break;

            case 27:
                GameCore.animCount = 3;
                GameCore.animList = new int[] { 45, 255, 46, 255, 47, 1
                };
                break;

            case 28:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 66, 255
                };
                break;

            case 29:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 53, 255
                };
                break;

            case 30:
                GameCore.animCount = 1;
                GameCore.animList = new int[] { 68, 1
                };
                break;

            case 32:
                GameCore.animCount = 0;
                GameCore.animList = new int[0];
                break;

            case 42:
                GameCore.textCount = 1;
                GameCore.textList = new int[] { 69 + GameCore.getSetting(38)
                };
                GameCore.titleVisible = false;
                break;

            case 43:
                GameCore.titleVisible = false;
                break;

            case 55:
                GameCore.titleVisible = false;
                break;

            default:
                GameCore.titleVisible = false;
                break;
            }
            // Screens 15–34 replace whatever icon list the switch built with a fixed 15-slot
            // table. Slot 12 keeps the default id 0. Slot 14 is filled only when the mode test or
            // the stage switch picks an id; any other stage leaves it at 0.
            if (lastAction >= 15 && lastAction <= 34) {
                GameCore.iconCount = 15;
                GameCore.iconIds = new int[GameCore.iconCount];
                GameCore.iconTypes = new int[GameCore.iconCount];
                GameCore.iconIds[0] = 86;
                GameCore.iconTypes[0] = 7;
                GameCore.iconIds[1] = 87;
                GameCore.iconTypes[1] = 6;
                GameCore.iconIds[2] = 88;
                GameCore.iconTypes[2] = 8;
                GameCore.iconIds[3] = 89;
                GameCore.iconTypes[3] = 4;
                GameCore.iconIds[4] = 90;
                GameCore.iconTypes[4] = 5;
                GameCore.iconIds[5] = 91;
                GameCore.iconTypes[5] = 2;
                GameCore.iconIds[6] = 92;
                GameCore.iconTypes[6] = 2;
                GameCore.iconIds[7] = 93;
                GameCore.iconTypes[7] = 1;
                GameCore.iconIds[8] = 99;
                GameCore.iconTypes[8] = 1;
                GameCore.iconIds[9] = 100;
                GameCore.iconTypes[9] = 1;
                GameCore.iconIds[10] = 101;
                GameCore.iconTypes[10] = 1;
                GameCore.iconIds[11] = 102;
                GameCore.iconTypes[11] = 0;
                GameCore.iconIds[13] = 108;
                GameCore.iconTypes[13] = 1;

                int i = -1;
                // Special mode, or mode type 1 with a non-zero parameter, takes precedence over
                // the per-stage icon.
                if (GameCore.specialMode || (GameCore.modeType == 1 && GameCore.modeParam != 0)) {
                    i = 35;
                } else {
                    switch (GameCore.stageIndex) {
                    case 0:
                        i = 32;
                        break;

                    case 1:
                        i = 33;
                        break;

                    case 2:
                        i = 34;
                        break;

                    case 3:
                        i = 36;
                        break;

                    case 4:
                        i = 31;
                        break;

                    case 5:
                        i = 30;
                        break;
                    }
                }
                if (i != -1) {
                    GameCore.iconIds[14] = i;
                    GameCore.iconTypes[14] = 1;
                }
                // Clearing iconsReady before resetState makes the new icon table get picked up.
                GameCore.iconsReady = false;
                GameCore.resetState();
            }
        }
        // loadNext is called once per update, and the state advances only on the call that returns
        // true.
        if (screenId == 1) {
            if (GameCore.loadNext()) {
                GameCore.nextState();
            }
        }
        if (screenId == 2) {
            // The scene is drawn shifted 5 pixels up and left.
            GameCore.setOffset(-5, -5);
            GameCore.drawScene(GameCore.graphics);
        }
        if (screenId == 3) {
            // Storing the stage here is what lets the next entry, and exitScreen, detect a stage
            // change.
            menuPage = GameCore.stageIndex;
            Animation.releaseAll();
        }
    }

    public static void exitScreen(int screenId) {
        if (screenId == 0) {
            GameCore.releaseResources();
            // Background sprites are freed only when the screen was 6 or the stage changed since
            // phase 3 stored menuPage. Each sprite's imageData is cleared before the array is
            // dropped, so the pixels can be collected even if another reference to a sprite object
            // remains.
            if (lastAction == 6 || menuPage != GameCore.stageIndex) {
                if (GameCore.backgroundSprites != null) {
                    for (int i = 0; i < GameCore.backgroundSprites.length; i++) {
                        if (GameCore.backgroundSprites[i] != null) {
                            GameCore.backgroundSprites[i].imageData = null;
                        }
                    }
                }
                GameCore.backgroundSprites = null;
                GameCore.backgroundAnims = null;
            }
            if (lastAction == 42) {
                // Screen 42's text images are dropped on leaving it.
                GameCore.textImages = null;
            }
            Animation.releaseAll();
            // The counter restarts on each entry so the delay in phase 1 is per visit.
            exitTicks = 0;
        }
        // advance after a few frames
        if (screenId == 1 && exitTicks++ >= 5) {
            GameCore.nextState();
        }
    }

    public static void handleRedirect(int screenId) {
        if (screenId == 0) {
            // Runs entirely in init: queues screen 43 and moves on at once.
            GameCore.queueScreen(43, false);
            GameCore.nextState();
        }
    }

    /**
     * Setting 37 is 1 once this path has run. A first run sets it to 1, saves it, and queues
     * screens 55 and then 5. Later runs go straight to screen 6.
     */
    public static void handleFirstRun(int screenId) {
        if (screenId == 0) {
            if (GameCore.getSetting(37) == 1) {
                if (GameCore.language != 4) {
                    // With language 4 and DeviceUtil unavailable, active3 keeps whatever value it
                    // already held.
                    active3 = false;
                } else if (DeviceUtil.isAvailable()) {
                    active3 = true;
                }
                GameCore.queueScreen(6, true);
                GameCore.transitionMode = 3;
            } else {
                GameCore.setSetting(37, 1);
                GameCore.saveSettings(true);
                if (GameCore.language != 4) {
                    active3 = false;
                } else if (DeviceUtil.isAvailable()) {
                    active3 = true;
                }
                // These are the title, body and softkey text ids used by screen 55.
                messageTitle = 213;
                messageBody = 214;
                messageSoftkey = 215;
                GameCore.queueScreen(55, true);
                GameCore.queueScreen(5, true);
            }
            GameCore.nextState();
        }
    }

    /**
     * If setting 37 is already 1, the stored language is reused and the list is skipped. Otherwise
     * language defaults to 0 and the list is shown; paint runs only while setting 37 is 0.
     */
    public static void handleLanguageSelect(int screenId) {
        if (screenId == 0) {
            if (GameCore.getSetting(37) == 1) {
                GameCore.language = GameCore.getSetting(38);
                messageTitle = 213;
                messageBody = 214;
                messageSoftkey = 215;
                GameCore.queueScreen(55, true);
                GameCore.queueScreen(5, true);
                GameCore.nextState();
            } else {
                GameCore.language = 0;
            }
        }
        if (screenId == 1) {
            GameCore.updateInput();
            // 12345 and 54321 are not list items
            int hovered = GameCore.getHoveredItem();
            if (hovered != -1 && hovered != 12345 && hovered != 54321) {
                GameCore.highlightedItem = hovered;
                GameCore.pointerActive = true;
            } else {
                GameCore.highlightedItem = -1;
                // pointerActive is set true on both branches.
                GameCore.pointerActive = true;
            }
            int pressed = GameCore.getPressedItem();
            if (pressed != -1 && pressed != 12345 && pressed != 54321) {
                GameCore.clearKeys(0x40020);
                GameCore.pointerActive = false;
                GameCore.selectedItem = pressed;
            }
            // selectedItem is set by a press above; confirmation takes whichever item it holds.
            if (GameCore.itemConfirmed()) {
                chosenItem = GameCore.selectedItem;
                // The language is the item index, 0–6, and it is persisted in setting 38 before
                // the text is reloaded.
                GameCore.language = 0 + chosenItem;
                GameCore.setSetting(38, GameCore.language);
                GameCore.saveSettings(true);
                if (GameCore.language != 4) {
                    active3 = false;
                } else if (DeviceUtil.isAvailable()) {
                    active3 = true;
                }
                GameCore.loadText();
                GameCore.queueScreen(42, true);
                GameCore.nextState();
            }
        }
        if (screenId == 2 && GameCore.getSetting(37) == 0) {
            // Paint assumes a fixed 240x432 screen.
            GameCore.graphics.setClip(0, 0, 240, 432);
            GameCore.graphics.setColor(0);
            GameCore.graphics.fillRect(0, 0, 240, 432);
            // The first button lands at y = 93 + 9 + 18 = 120 and each later one 30 lower, so the
            // seventh sits at 300.
            int y = 93;
            GameCore.drawBackdrop(GameCore.stageIndex, 93, 339);
            y += 9;
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[59], 120, 106, 240, 157, 0, true);
            y += 18;
            for (int item = 0; item < 7; item++) {
                if (item == GameCore.highlightedItem) {
                    GameCore.drawButton(120, y, 0, true);
                } else {
                    GameCore.drawButton(120, y, 0, false);
                }
                // Items 0–3 use texts 48–51, item 4 uses text 53, item 5 uses text 52, and item 6
                // uses text 54.
                if (item == 4) {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[53], 120, y + 5, 17);
                } else if (item == 5) {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[52], 120, y + 5, 17);
                } else {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[item + 48], 120, y + 5, 17);
                }
                // The touch area id is the item index, which getPressedItem returns and which
                // becomes the language.
                GameCore.addTouchArea(0, y, 240, 20, item);
                y += 30;
            }
            GameCore.drawSoftkeys();
        }
        if (screenId == 3) {
            // Removes the same seven ids registered in paint.
            for (int item = 0; item < 7; item++) {
                GameCore.removeTouchArea(item);
            }
        }
    }

    public static void handleLoadingScreen(int id) {
        int sw = 240;
        int sh = 432;
        if (id == 0) {
            // A one-slot pointer buffer is allocated before anything reads it.
            GameCore.pointerBuffer = new int[1];
            startTime = System.currentTimeMillis();
            GameCore.graphics.setClip(0, 0, sw, sh);
            // DeviceUtil must be initialised before isAvailable is read on the next line.
            DeviceUtil.init(GloftMBRC.instance, GloftMBRC.display, sw, sh);
            active3 = DeviceUtil.isAvailable();
        }
        if (id == 1) {
            currentTime = System.currentTimeMillis();
            // Waits at least 3500 ms plus extraDelay from init. For example, an extraDelay of 500
            // advances after 4 seconds.
            if (currentTime - startTime > 3500L + GameCore.extraDelay) {
                GameCore.queueScreen(2, true);
                GameCore.nextState();
            }
        }
        if (id == 2) {
            // setColor ignores the high byte, so -1 paints white.
            GameCore.graphics.setColor(-1);
            GameCore.graphics.fillRect(0, 0, sw, sh);
            GameCore.graphics.setClip(0, 0, sw, sh);
            // The sprite is placed at 120,216, the centre of the 240x432 screen.
            GameCore.sprites[0].paintFrame(GameCore.graphics, 0, 120, 216, 0, 0, 0);
        }
    }

    /**
     * true removes touch area 0, and false registers it over the full 240x432 screen.
     */
    private static void drawSplashFrame(boolean bool) {
        if (bool) {
            GameCore.removeTouchArea(0);
            return;
        }
        GameCore.addTouchArea(0, 0, 240, 432, 0);
    }

    public static void handleSplashScreen(int screenId) {
        if (screenId == 0) {
            drawSplashFrame(false);
            try {
                // If the load throws, splashImage keeps its previous value, which phase 3 sets to
                // null.
                splashImage = Image.createImage("/splash.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The sound prompt is off only when splashOption is 1.
            if (splashOption == 1) {
                GameCore.soundPrompt = false;
            } else {
                GameCore.soundPrompt = true;
            }
            GameCore.graphics.setClip(0, 0, 240, 432);
            GameCore.playSound(0);
        }
        if (screenId == 1) {
            int i = GameCore.getPressedItem();
            if (i != -1) {
                GameCore.highlightedItem = i;
                GameCore.clearKeys(0x40020);
            } else {
                GameCore.highlightedItem = -1;
                GameCore.pointerActive = false;
            }
            // Any pressed or held key leaves the splash for screen 6, unless the pressed set
            // contains bit 0x1000.
            if (splashReady && (GameCore.keysPressed | GameCore.keysHeld) != 0) {
                if ((GameCore.keysPressed & 0x1000) == 0) {
                    GameCore.resetState();
                    GameCore.queueScreen(6, true);
                    GameCore.nextState();
                }

            }
        }
        if (screenId == 2) {
            GameCore.graphics.setClip(0, 0, 240, 432);
            GameCore.graphics.drawImage(splashImage, 0, 0, 0);
            // keys are ignored for the first frames
            if (splashFrames > 5) {
                splashReady = true;
            }
            GameCore.fonts[0].setPalette(6);
            // The prompt is centred horizontally at x = 120.
            GameCore.drawPrompt(GameCore.fonts[0], 120, 392, 33);
            splashFrames++;
        }
        if (screenId == 3) {
            drawSplashFrame(true);
            splashImage = null;
        }
    }
}
