public final class MenuScreen {
    private static int[] colors = new int[] {

                   18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967

    };
    private static int hoverIndex;
    private static int focusIndex;
    private static int frameTicks;

    /**
     * The true pass registers hit ids 0, 1, 2 to 8 and 15. The false pass draws ids 0 to 8, so
     * both passes must keep using the same ids.
     */
    private static void drawOptionsMenu(boolean clickMode) {
        int y;
        int x;
        int i;
        if(clickMode) {
            GameCore.addButton(0);
            GameCore.addButton(1);
            GameCore.palette[0] = 2;
            for(y = GameCore.palette[0]; y < GameCore.palette[0] + 7; ++y) {
                GameCore.addButton(y);
            }
            GameCore.hoverIndex = -1;
            GameCore.pendingCommand = (false);
            GameCore.addButton(15);
            return;
        }
        y = 0;
        i = 46;
        GameCore.drawButton(10, i, 220, 41, y);
        i += 53;
        y = 1;
        GameCore.drawButton(10, i, 220, 41, y);
        i += 53;
        x = 60;
        GameCore.palette[0] = 2;
        int skip = 0;
        if(!DeviceUtil.isTouchDevice()) {
            skip = 0;
        } else {
            skip = 1;
        }
        if(MenuScreen.active3) {
            ++skip;
        }
        for(y = GameCore.palette[0]; y < GameCore.palette[0] + 7; ++y) {
            // x becomes 120, one centred button, once y reaches palette[0]+7-skip. With skip 0
            // that is 9, past the last id, so it never fires. With skip 1 it is id 8, and with
            // skip 2 it is id 7.
            if(y == GameCore.palette[0] + 7 - skip) {
                x = 120;
            }
            int offsetY = 0;
            int offsetX = 0;
            int rowBonus = 0;
            // On touch with active3, skip is 2, so id 7 is already centred at x=120. The -60 moves
            // its left edge to 120-50-60=10.
            if(MenuScreen.active3 && DeviceUtil.isTouchDevice() && y == 7) {
                rowBonus = -60;
            }
            if(DeviceUtil.isTouchDevice() && !MenuScreen.active3) {
                if(y == 5) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 6) {
                    x = 60;
                    offsetX = 0;
                } else if(y == 7) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 8) {
                    offsetX = 0;
                    offsetY = 0;
                }
            }
            if(!DeviceUtil.isTouchDevice() && MenuScreen.active3 && y != 5) {
                if(y == 6) {
                    offsetX = 0;
                } else if(y == 7) {
                    offsetY = 58;
                    offsetX = 0;
                } else if(y == 8) {
                    offsetX = 106;
                    offsetY = 58;
                }
            }
            if(!DeviceUtil.isTouchDevice() && !MenuScreen.active3) {
                if(y == 4) {
                    x = 60;
                    offsetX = 0;
                } else if(y == 5) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 6) {
                    offsetY = 0;
                    x = 60;
                    offsetX = 0;
                } else if(y == 7) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 8) {
                    offsetX = 106;
                    offsetY = 120;
                }
            }
            // In these two mode combinations that id gets no button, only a console line. The id
            // is still registered in the click pass.
            if(DeviceUtil.isTouchDevice() && !MenuScreen.active3 && y == 4) {
                System.out.println("ZZZZZZZZZZZZZZZZZZZZZZZZZz");
            } else if(!DeviceUtil.isTouchDevice() && !MenuScreen.active3 && y == 3) {
                System.out.println("CCCCCCCCCCCCCCC");
            } else {
                int buttonWidth = 100;
                if(y == 2) {
                    buttonWidth = 220;
                }
                // offsetY is added to the horizontal position and offsetX to the vertical one. The
                // left edge is x-50, so x=60 gives 10 and x=180 gives 130. Id 2 alone spans the
                // full 220 width.
                GameCore.drawButton(x - 50 + rowBonus + offsetY, i + offsetX, buttonWidth, 41, y);
            }
            // Even ids close a row: the next row starts 53 lower at x=60. This pairs ids as (3,4),
            // (5,6) and (7,8) below the full-width id 2.
            if(y % 2 == 0) {
                x = 60;
                i += 53;
            } else {
                x = 180;
            }
        }
    }

    private static void drawTitleScreen(boolean drawChoice) {
        GameCore.hoverIndex = -1;
        GameCore.pendingCommand = (false);
        if(drawChoice) {
            GameCore.addButton(0);
        } else {
            GameCore.drawButton(0, 0, 240, 432, 0);
        }
    }

    private static void drawListMenu(boolean drawChoice) {
        int y;
        GameCore.hoverIndex = -1;
        GameCore.pendingCommand = (false);
        if(drawChoice) {
            // With itemCount 0 nothing is registered or drawn.
            for(int i = 0; i < GameCore.itemCount; ++i) {
                GameCore.addButton(i);
            }
        } else {
            y = 92;
            for(int i = 0; i < GameCore.itemCount; ++i) {
                GameCore.drawButton(10, y, 220, 41, i);
                y += 53;
            }
        }
    }

    private static void drawSixSlotMenu(boolean drawChoice) {
        int y;
        GameCore.hoverIndex = -1;
        GameCore.pendingCommand = (false);
        if(drawChoice) {
            for(y = 0; y < 6; ++y) {
                GameCore.addButton(y);
            }
        } else {
            y = 64;
            // scrollOffset shifts the column sideways; rows stay at 64 + 35k.
            int x = 56 + MenuScreen.scrollOffset;
            for(int i = 0; i < 6; ++i) {
                GameCore.drawButton(x, y, 140, 25, i);
                y += 35;
            }
        }
    }

    private static void drawFourSlotMenu(boolean drawChoice) {
        int y;
        if(drawChoice) {
            for(int i = 0; i < 4; ++i) {
                GameCore.addButton(i);
            }
        } else {
            y = 59;
            for(int i = 0; i < 4; ++i) {
                GameCore.drawButton(10, y, 230, 41, i);
                y += 53;
            }
        }
    }

    private static void drawTwoSlotMenu(boolean drawChoice) {
        int y;
        if(drawChoice) {
            GameCore.addButton(0);
            GameCore.addButton(1);
        } else {
            y = 132;
            int x = 56 + MenuScreen.scrollOffset;
            for(int i = 0; i < 2; ++i) {
                GameCore.drawButton(x, y, 140, 25, i);
                y += 35;
            }
        }
    }

    private static void drawThreeSlotMenu(boolean drawChoice) {
        if(drawChoice) {
            GameCore.addButton(0);
            GameCore.addButton(1);
            GameCore.addButton(2);
        } else {
            int y = 94;
            for(int i = 0; i < 3; ++i) {
                GameCore.drawButton(10, y, 220, 41, i);
                y += 53;
            }
        }
    }

    private static void drawItemArrayMenu(boolean drawChoice) {
        if(drawChoice) {
            // currentOptions must be set before either pass, and its length drives both.
            for(int i = 0; i < MenuScreen.currentOptions.length; ++i) {
                GameCore.addButton(i);
            }
        } else {
            int y = 36;
            for(int i = 0; i < MenuScreen.currentOptions.length; ++i) {
                GameCore.drawButton(10, y, 230, 41, i);
                y += 53;
            }
        }
    }

    private static void drawTwoItemMenu(boolean drawChoice) {
        int y;
        if(drawChoice) {
            for(y = 0; y < 2; ++y) {
                GameCore.addButton(y);
            }
        } else {
            y = 91;
            for(int i = 0; i < 2; ++i) {
                GameCore.drawButton(10, y, 220, 41, i);
                y += 53;
            }
        }
    }

    private static int itemCount;
    private static int cachedVersion;

    private static void initSprites() {
        // Sprites are rebuilt only when newRecord changes. cachedVersion starts at 0, so nothing
        // is built while newRecord is still 0.
        if(GameCore.newRecord != MenuScreen.cachedVersion) {
            // The array is allocated once; later rebuilds replace its three entries.
            if(GameCore.loadingDone == null) {
                GameCore.loadingDone = new Animation[3];
            }
            GameCore.loadingDone[0] = new Animation(GameCore.loadAnimation(23, true), 0);
            GameCore.loadingDone[0].setFrame(GameCore.newRecord);
            GameCore.loadingDone[1] = new Animation(GameCore.loadAnimation(24, true), 0);
            GameCore.loadingDone[2] = new Animation(GameCore.loadAnimation(25, true), 0);
            GameCore.loadingDone[1].setLoop(1, true);
            GameCore.loadingDone[2].setLoop(1, true);
            MenuScreen.cachedVersion = GameCore.newRecord;
        }
    }

    /**
     * Codes 15 to 34 fall into blocks of four, giving (code-15)/4. For example, 24 gives 9/4=2.
     * Every other code gives 6, and 5 is never returned.
     */
    static int groupForCode(int code) {
        switch(code) {
            case 31:
            case 32:
            case 33: 
            case 34: {
                return 4;
            }
            case 15:
            case 16:
            case 17: 
            case 18: {
                return 0;
            }
            case 23: 
            case 24: 
            case 25: 
            case 26: {
                return 2;
            }
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                return 1;
            }
            case 27: 
            case 28: 
            case 29: 
            case 30: {
                return 3;
            }
        }
        return 6;
    }

    public static boolean active2;
    private static int pendingCommand;
    static boolean soundOn;
    static int levelIndex;
    static int[] optionsB;
    public static byte[] fontData;
    static boolean active3;

    private static void resetMenu() {
        GameCore.soundIndex = (true);
        MenuScreen.focusIndex = -1;
        GameCore.animFrame = 0;
        GameCore.setScreen(101, false);
        GameCore.refreshLayout();
    }

    /**
     * Bit i of selectedMask picks the row style. When the bit is clear, the row gets a 5-wide band
     * and an extra sprite at x 215. When it is set, the band is visibleCount wide and highlighted
     * on hover. Rows are 53 apart from startY.
     */
    private static void drawRows(int startY, int visibleCount, int totalCount) {
        GameCore.fonts[0].setFrame(6);
        for(int i = 0; i < totalCount; ++i) {
            int x;
            // i must stay below 32, because 1<<i wraps to a lower bit past 31.
            if((GameCore.selectedMask & 1 << i) != 1 << i) {
                GameCore.drawBand(120, startY + 2 + 1, 5, false);
            } else if(i == GameCore.hoverIndex) {
                GameCore.drawBand(120, startY + 2 + 1, visibleCount, true);
            } else {
                GameCore.drawBand(120, startY + 2 + 1, visibleCount, false);
            }
            // labelIds needs at least totalCount+4 entries, because row labels start at index 4.
            GameCore.fonts[0].drawFrame(GameCore.animTick, GameCore.labelIds[i + 4], 15, startY + 20, 20);
            if((GameCore.selectedMask & 1 << i) != 1 << i) {
                x = 30;
                GameCore.active2[0].drawSprite(GameCore.animTick, x, 215, startY + 15, 0, 0, 0);
            }
            startY += 53;
        }
    }

    private static int[] currentOptions;
    static boolean autoSave;
    private static int scrollOffset;
}
