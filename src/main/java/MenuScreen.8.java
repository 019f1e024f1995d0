/**
 * Static screen handlers driven by an action code: 0 sets the screen up, 1 processes one frame of
 * input, 2 draws, 3 tears down. State lives in statics, so only one of these screens can be in use
 * at a time.
 */
public final class MenuScreen
{
	private static int[] lowBitMasks = {0, 1, 3, 7, 15};
	private static int stateIndex = 0;
	public static boolean active;
	private static int selection;
	private static int[] highlightColors = {44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
			16711935, 0};
	private static boolean toggled;
	private static int counter;
	private static int nextMessage;
	private static int messageIndex;
	private static int resultCode = -1;
	/**
	 * Maximum day for each month, indexed by month - 1. February allows 29.
	 */
	public static final byte[] fontData = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private static int[] positionTable;
	private static int validSlotMask;
	private static boolean dateValid;
	private static boolean entryNonEmpty;
	static boolean dirty;

	private static final int SCROLL_UP = 1;
	private static final int SCROLL_DOWN = -1;


	private static final int IDLE = 0;

	private static final int REDRAW_FLAG = 4;

	private static StringBuffer entryBuffer = null;
	private static String previousEntry = null;

	
	/**
	 * Runs pages in GameCore.currentPage order: 0/1 text entry, 2/3 a two-way choice, 4/5 date
	 * entry. Even pages set up and fall through to the odd page on the next frame. With resultCode
	 * >= 0, confirming a page closes the screen instead of advancing.
	 */
	public static void handleDateScreen(int screenAction)
	{
		if (screenAction == 0)
		{
			if (GameCore.getScreenMode() != 6)
			{
				GameCore.setScreenMode(6, true);
			}
			GameCore.nextPage = 0;

			GameCore.cheatProgress = new String[3];
			GameCore.colors = new int[13];
			// A resultCode of -2 keeps whatever nextPage was set above.
			if (resultCode >= 0)
			{
				GameCore.nextPage = resultCode;
			}
			else
			{
				if (resultCode == -2)
				{}
				else
				{
					GameCore.nextPage = 0;
				}
			}
			GameCore.resetInput();
			GameCore.clearSoftkeys();
			GameCore.setTitles("", "");
			GameCore.setFrameSize(326, 396);

			GameCore.setListStart(50, 592);
			GameCore.setListEnd(50, 386);

			GameCore.setScrollOffset(0, 0);
			GameCore.initTouchAreas();
			GameCore.setPointerEnabled(true);
		}

		if (screenAction == 1)
		{
			GameCore.updateKeys();
			GameCore.updatePointer();

			int button = 0;
			// currentPage is taken from nextPage once per frame, so a page change made below takes
			// effect on the following frame.
			switch (GameCore.currentPage = GameCore.nextPage)
			{
			case 0: 

				if (GameCore.loadByte(1367) == 1)
				{
					GameCore.setTitles("", GameCore.lastAction[343]);
				}
				else
				{
					GameCore.setTitles("", GameCore.lastAction[705]);
				}
				GameCore.setListStart(50, 386);

				if (entryBuffer == null)
				{
					entryBuffer = new StringBuffer(GameCore.loadString(16));
				}
				else
				{
					entryBuffer.delete(0, entryBuffer.length());
					entryBuffer.append(GameCore.loadString(16));
				}
				previousEntry = null;

				GameCore.selectedIndex = GameCore.loadString(16);
				

				GameCore.beginTextEntry();
				GameCore.colors[0] = 0;
				GameCore.colors[1] = 0;
				GameCore.colors[2] = entryBuffer.length();
				
				GameCore.setSoftkeys(-5, -5);
				GameCore.colors[12] = 0;

				GameCore.cheatProgress[0] = GameCore.lastAction[341];
				GameCore.cheatProgress[1] = GameCore.lastAction[218];
				GameCore.cheatProgress[2] = GameCore.lastAction[344];
				GameCore.nextPage = 1;
				drawFramePanel(false, entryNonEmpty);
				break;
			case 1: 

				// Button ids 12345 and 54321 are never handled as keypad buttons.
				if ((button = GameCore.getHoveredButton()) != -1 && button != 12345 
						&& button != 54321 
				)
				{
					GameCore.hoverIndex = button;
					GameCore.pendingCommand = true;
				}
				else
				{
					GameCore.hoverIndex = -1;
					GameCore.pendingCommand = true;
				}
				boolean previousNonEmpty = entryNonEmpty;
				if (entryBuffer.length() > 0)
				{
					entryNonEmpty = true;
				}
				else
				{
					entryNonEmpty = false;
				}
				// The panel is redrawn only when the entry switches between empty and non-empty,
				// not on every keystroke.
				if (entryNonEmpty != previousNonEmpty)
				{
					drawFramePanel(true, true);
					drawFramePanel(false, entryNonEmpty);
				}


				if ((button = GameCore.getReleasedButton()) != -1 && button != 12345 
						&& button != 54321 
				)
				{


					if (button >= 0 && button <= 9)
					{
						// Digit button n becomes key bit n, the same bits read by the 0x3ff digit
						// test on page 5.
						GameCore.injectKeys(1 << button);
					}
					else
					{
						if (button == 11)
						{
							GameCore.injectKeys(32768);
						}
						else {
							if (button == 10)
							{
								// Button 10 raises the submit flag. It only takes effect while the
								// entry is non-empty.
								GameCore.colors[12] = 1;
							}
						}
					}
					GameCore.pendingCommand = false;
				}


				if (entryBuffer.length() > 0
						&& (GameCore.frameCounter == 2 
						|| GameCore.colors[12] == 1 
						))
				{
					GameCore.saveString(16, entryBuffer.toString());
					if (resultCode >= 0)
					{
						GameCore.busy = 4;
						drawFramePanel(true, entryNonEmpty);
						GameCore.closeScreen();
					}
					else
					{
						GameCore.nextPage = 2;
					}
				}
				else if (GameCore.frameCounter == 1 
						&& resultCode >= 0
				)
				{
					GameCore.busy = REDRAW_FLAG;
					drawFramePanel(true, entryNonEmpty);
					GameCore.closeScreen();
				}


				int len = entryBuffer.length();
				int len_prev = (previousEntry == null)? 0:previousEntry.length();

				// Soft keys are reset on the first frame (previousEntry null) and when the length
				// crosses zero, not on every edit.
				if (len != len_prev || previousEntry == null)
				{
					int leftKey = (resultCode >= 0)? -2:-5;

					boolean redraw = false;

					if (len == 0 && (len_prev > 0 || previousEntry == null))
					{
						redraw = true;
					}
					else
					{
						if (len >= 0 && len_prev == 0)
						{
							redraw = true;
						}
					}

					if (redraw)
					{
						GameCore.setSoftkeys(leftKey, -5);
					}
					previousEntry = entryBuffer.toString();
				}

				GameCore.updateTextEntry();

				// Refilled after updateTextEntry so that next frame's length checks see the edited
				// text.
				entryBuffer.delete(0, entryBuffer.length());
				entryBuffer.append(GameCore.newGame);
				break;
			case 2: 
				GameCore.setTitles("", GameCore.lastAction[352]);
				GameCore.setSoftkeys(-2, -5);
				GameCore.cheatProgress[0] = GameCore.lastAction[347];
				GameCore.cheatProgress[1] = GameCore.lastAction[348];

				// A stored value of 2 starts the choice at 0.
				GameCore.colors[0] = (GameCore.loadByte(31) == 2)? 0:GameCore.loadByte(31);

				GameCore.nextPage = 3;
				drawFramePanel(true, entryNonEmpty);
				placeTwoButtons(false);
				break;
			case 3: 

				if ((button = GameCore.getHoveredButton()) != -1 && button != 12345 
						&& button != 54321 
				)
				{
					GameCore.hoverIndex = button;
					GameCore.pendingCommand = true;
				}
				else
				{
					GameCore.hoverIndex = -1;
					GameCore.pendingCommand = true;
				}


				if ((button = GameCore.getReleasedButton()) != -1 && button != 12345 
						&& button != 54321 
				)
				{


					GameCore.colors[0] = button;
					// 262176 is 0x40020, the same mask tested just below, so a tap confirms
					// exactly as the key would.
					GameCore.injectKeys(262176);
					GameCore.pendingCommand = false;
				}

				if (GameCore.frameCounter == 2 
						|| (GameCore.caption & 0x40020) != 0
				)
				{
					GameCore.saveByte(31, GameCore.colors[0]);
					if (resultCode >= 0)
					{
						GameCore.busy = 4;
						GameCore.closeScreen();
					}
					else
					{
						GameCore.nextPage = 4;
					}
					placeTwoButtons(true);
				}
				else if (GameCore.frameCounter == 1)
				{
					if (resultCode > 0)
					{
						GameCore.busy = 4;
						GameCore.closeScreen();
					}
					else
					{
						GameCore.nextPage = 0;
					}
					placeTwoButtons(true);
				}
				// Any navigation key switches between the two choices
				if ((GameCore.caption & 0x4004) != 0
						|| (GameCore.caption & 0x8010) != 0
						|| (GameCore.caption & 0x20100) != 0
						|| (GameCore.caption & 0x10040) != 0
				)
				{
					// (x + 1) & 1 flips the choice: 0 becomes 1 and 1 becomes 0.
					GameCore.colors[0] = (GameCore.colors[0] + 1) & 1;
				}


				break;
			case 4: 

				GameCore.setTitles("", GameCore.lastAction[350]);
				GameCore.setSoftkeys(-2, -5);
				GameCore.cheatProgress[0] = GameCore.lastAction[350];
				short n = GameCore.loadShort(32); 
				// A stored year of 1900 opens the editor at 1980.
				if (n == 1900)
				{
					n = 1980;
				}
				// Splits the year into four digit slots. For 1980 that gives 1, 9, 8, 0 in
				// colors[7..10].
				GameCore.colors[7] = n / 1000;
				GameCore.colors[8] = n / 100 % 10;
				GameCore.colors[9] = n / 10 % 10;
				GameCore.colors[10] = n % 10;

				// colors[3..10] are eight digit slots and colors[11] is the cursor (0..7). With
				// gradeIndex 0 the month comes first (slots 0-1), otherwise the day does. Page 5
				// must use the same layout when rebuilding month and day.
				if (GameCore.gradeIndex == 0)
				{
					byte b1 = GameCore.loadByte(34);
					GameCore.colors[5 - 2] = b1 / 10; 
					GameCore.colors[6 - 2] = b1 % 10; 
					b1 = GameCore.loadByte(35);
					GameCore.colors[5] = b1 / 10;
					GameCore.colors[6] = b1 % 10;
				}
				else
				{
					byte b1 = GameCore.loadByte(34);
					GameCore.colors[6 - 1] = b1 / 10;
					GameCore.colors[5 + 1] = b1 % 10; 
					b1 = GameCore.loadByte(35);
					GameCore.colors[5 - 2] = b1 / 10; 
					GameCore.colors[6 - 2] = b1 % 10; 
				}
				GameCore.colors[11] = 0;

				GameCore.nextPage = 5;

				drawAltFramePanel(false, true);
				break;
			case 5: 


				// Each bit (9 - b) allows digit button b at the cursor slot. 960 allows 0-3 and
				// 768 allows 0-1, for the tens of day and of month. After a day tens of 3, the
				// ones digit gets 768 (0-1). After a month tens of 1, the ones digit gets the mask
				// stored at index 4.
				validSlotMask = -1;
				if (GameCore.gradeIndex != 0)
				{
					positionTable[0] = 960;
					positionTable[2] = 768;
					if (GameCore.colors[11] == 1
							&& GameCore.colors[3] == 3)
					{
						validSlotMask = positionTable[2];
					}
					else if (GameCore.colors[11] == 3
							&& GameCore.colors[5] == 1)
					{
						validSlotMask = positionTable[4];
					}
					else
					{
						validSlotMask = positionTable[GameCore.colors[11]];
					}
				}
				else
				{
					positionTable[0] = 768;
					positionTable[2] = 960;
					if (GameCore.colors[11] == 1
							&& GameCore.colors[3] == 1)
					{
						validSlotMask = positionTable[4];
					}
					else if (GameCore.colors[11] == 3
							&& GameCore.colors[5] == 3)
					{
						validSlotMask = positionTable[0];
					}
					else
					{
						validSlotMask = positionTable[GameCore.colors[11]];
					}
				}


				if ((button = GameCore.getHoveredButton()) != -1 && button != 12345 
						&& button != 54321 
				)
				{
					// Buttons 10 and 11 are always hoverable. Digit buttons are hoverable only
					// when the cursor slot's mask allows them.
					if (button == 10 || button == 11)
					{
						GameCore.hoverIndex = button;
						GameCore.pendingCommand = true;
					}
					else if ((1 << (9 - button) 
							& validSlotMask) == (1 << (9 - button))
					)
					{
						GameCore.hoverIndex = button;
						GameCore.pendingCommand = true;
					}
				}
				else
				{
					GameCore.hoverIndex = -1;
					GameCore.pendingCommand = true;
				}


				if ((button = GameCore.getReleasedButton()) != -1 && button != 12345 
						&& button != 54321 
				)
				{

					if (button == 10)
					{
						
						// Moving the cursor to 7 and injecting 0x40000 makes the save test below
						// fire.
						GameCore.colors[11] = 7;
						GameCore.injectKeys(262144);
					}
					else if (button == 11)
					{
						GameCore.injectKeys(32768);
					}
					else
					{
						if ((1 << (9 - button) 
								& validSlotMask) == (1 << (9 - button))
						)
						{
							GameCore.colors[3 + GameCore.colors[11]] = button;


							// 0x10000 reaches the cursor-advance branch below, so the cursor steps
							// on to the next slot after a tapped digit.
							GameCore.injectKeys(65536);
						}
					}
					GameCore.pendingCommand = false;
				}

				n = (short)(GameCore.colors[7] * 1000 + GameCore.colors[8] * 100
						+ GameCore.colors[9] * 10 + GameCore.colors[10]);
				int month = 0; 
				int day = 0; 

				if (GameCore.gradeIndex == 0)
				{

					month = GameCore.colors[3] * 10
							+ GameCore.colors[4];
					day = GameCore.colors[5] * 10
							+ GameCore.colors[6];
				}
				else 
				{

					month = GameCore.colors[5] * 10
							+ GameCore.colors[6];
					day = GameCore.colors[3] * 10
							+ GameCore.colors[4];
				}
				boolean previous_dateValid = dateValid;
				// A day, month or year of zero is invalid. Otherwise month and day are checked
				// only after this.
				dateValid = (day != 0 && month != 0 && n != 0)? true:false;

				// Month is clamped so that the length lookup stays inside the 12-entry table.
				if (month > 12)
				{
					month = 12;
				}

				// Reject days beyond the month's length and years before 1901
				try
				{
					// The lookup runs only while dateValid is true, which rules out month 0. A
					// year below 1901 is rejected either way.
					if (dateValid &&
							day > fontData[month - 1] || n < 1901)
					{
						dateValid = false;
					}
				} catch (Exception e)
				{
					System.out.println( e.toString());
				}
				
				if (dateValid != previous_dateValid)
				{
					drawAltFramePanel(true, dateValid);
					drawAltFramePanel(false, dateValid);
				}

				// Saves on frameCounter 2, or on 0x40000 with the cursor on the last slot. Nothing
				// is written while the date is invalid.
				if (GameCore.frameCounter == 2 || GameCore.colors[11] == 7 
						&& (GameCore.caption & 0x40000) != 0
				)
				{
					if (dateValid)
					{
						GameCore.saveShort(32, n);
						GameCore.saveByte(34, month);
						GameCore.saveByte(35, day);
						if (resultCode >= 0)
						{
							GameCore.busy = REDRAW_FLAG;
							drawAltFramePanel(true, dateValid);
						}
						GameCore.closeScreen();
					}
				}
				else if (GameCore.frameCounter == 1)
				{
					if (resultCode > 0)
					{
						GameCore.busy = 4;
						GameCore.closeScreen();
					}
					else
					{
						GameCore.nextPage = 2;
					}
					drawAltFramePanel(true, dateValid);
				}
				if ((GameCore.caption | GameCore.blinkTick) != 0)
				{
					if ((GameCore.caption & 
							0x4000) != 0 
							|| (GameCore.blinkTick & 
									0x4000) != 0 
									|| (GameCore.caption & 0x20000) != 0 
									|| (GameCore.blinkTick & 0x20000) != 0
					)
					{
						int direction = ((GameCore.caption & 
								0x4000) != 0 
								|| (GameCore.blinkTick & 
										0x4000) != 0)? 1:-1;
						n = 10;
						int n2 = GameCore.colors[11]; 
						// Adding 10 before % 10 keeps the wrap positive: 0 stepped down gives 9,
						// and 9 stepped up gives 0.
						GameCore.colors[n2 + 3] = (GameCore.colors[n2 + 3] + 
								direction + n) % n;
						GameCore.refreshDigit(n2);
					}
					else
					{
						if ((GameCore.caption & 
								0x8000) != 0
						)
						{
							// 0x8000 (also injected by button 11) moves the cursor left, stopping
							// at slot 0.
							if (--GameCore.colors[11] < 0)
							{
								GameCore.colors[11] = 0;
							}
						}
						else if ((GameCore.caption & 
								0x10000) == 0 
								&& (GameCore.caption & 
										0x40000) == 0
						)
						{
							// Typed digits overwrite the cursor slot and advance, with the cursor
							// stopping at slot 7.
							if ((GameCore.caption & 0x3ff) != 0)
							{



								int index = GameCore.colors[11];
								GameCore.setEditedDigit(GameCore.colors[index + 3]);
								GameCore.colors[index + 3] = GameCore.readDigitKey(9);
								GameCore.refreshDigit(index);
								if (++GameCore.colors[11] > 7)
								{
									GameCore.colors[11] = 7;
								}
							}
						}
						else
						{
							GameCore.refreshDigit(GameCore.colors[11]);
							if (++GameCore.colors[11] > 7)
							{
								GameCore.colors[11] = 7;
							}
						}
					}
				}
				break;
			}
		}

		if (screenAction == 2)
		{

			GameCore.drawBackground(0);
			GameCore.animTick.setClip(0, 25, 240, 407);
			GameCore.backgrounds[0].draw(GameCore.animTick, 0, 120, 216, 0, 0, 0);
			GameCore.animTick.setClip(0, 0, 240, 432);

			switch (GameCore.currentPage)
			{
			case 0:
			case 1:
				// Positions 2 and 5 draw a separator. The other eight positions draw digit slots
				// 0..7 in order, 15 pixels apart, and n tracks the slot index.
				int y = 49;

				GameCore.fonts[0].setPalette(6);
				GameCore.fonts[0].drawString(GameCore.animTick, GameCore.cheatProgress[0], 120, 36, 17);

				GameCore.animTick.setClip(75, y, 90, 13);

				GameCore.animTick.setColor(3165023);
				GameCore.animTick.drawRect(75, y, 89, 12);

				GameCore.animTick.setColor(10470638);
				GameCore.animTick.fillRect(76, y + 1, 88, 11);
				
				String str = (GameCore.hardMode % 2 == 0)? GameCore.newGame:GameCore.selectedIndex;


				GameCore.fonts[0].measureString(GameCore.newGame);
				int w = Animation.width;
				GameCore.fonts[0].drawString(GameCore.animTick, str, 120 - w / 2, y + 2, 20);
				GameCore.animTick.setClip(0, 0, 240, 432);
				GameCore.drawKeypad(120, 80, 60, true, null, false, GameCore.hoverIndex, entryNonEmpty);
				break;

			case 2:
			case 3:
				GameCore.drawButton(120, 134, 120, 0, (GameCore.hoverIndex == 0 ? true : false));
				GameCore.drawButton(120, 216, 120, 0, (GameCore.hoverIndex == 1 ? true : false));

				GameCore.fonts[0].setPalette(6);
				GameCore.fonts[0].drawString(GameCore.animTick, GameCore.cheatProgress[0], 120, 154, 3);
				GameCore.fonts[0].drawString(GameCore.animTick, GameCore.cheatProgress[1], 120, 236, 3);
				break;
			case 4:
			case 5:
				GameCore.fonts[0].setPalette(6);

				int x = 45;
				int n = 0;

				int id;
				for (id = 0; id < 10; id++)
				{
					if (id == 2 || id == 5)
					{
						GameCore.fonts[0].drawString(GameCore.animTick, ".", x, 58, 17);
					}
					else
					{
						GameCore.animTick.setColor(10066346);
						GameCore.animTick.drawRect(x - 5, 57, 10 + 1, 9 + 1);

						// The cursor slot is filled in the border colour and gets arrows above and
						// below.
						if (n == GameCore.colors[11])
						{
							GameCore.animTick.setColor(10066346);
						}
						else
						{
							GameCore.animTick.setColor(16777164);
						}
						GameCore.animTick.fillRect(x - 5 + 1, 58, 10, 9);

						GameCore.fonts[0].drawNumber(GameCore.animTick, GameCore.colors[3 + n++], x, 58, 17);
						if (n - 1 == GameCore.colors[11])
						{
							GameCore.drawArrow(GameCore.fonts[1], 5, x, 51, 0,
									SCROLL_DOWN, 8);
							
							GameCore.drawArrow(GameCore.fonts[1], 4, x, 73, 0, SCROLL_UP, 8);
						}
					}
					x += 15;
				}

				GameCore.drawDigitKeypad(120, 81, 60, true, 
						validSlotMask, GameCore.hoverIndex, dateValid);
				break;
			}
			GameCore.drawSoftkeyBar(GameCore.animTick, GameCore.newRecord, 90);
			GameCore.drawOverlay();
		}

		if (screenAction == 3)
		{
			drawFramePanel(true, true);
			placeTwoButtons(true);
			drawAltFramePanel(true, dateValid);
			GameCore.releaseScreen(true);
			resultCode = -1;
			previousEntry = null;
			dateValid = false;
		}
	}

	/**
	 * true removes touch areas 0 and 1 and clears hover and pending state. false registers the two
	 * 100x41 button areas that handleOptionMenu reads.
	 */
	private static void showButtons(boolean hover)
	{
		if (hover)
		{
			GameCore.removeTouchArea(0);
			GameCore.removeTouchArea(1);
			GameCore.hoverIndex = -1;
			GameCore.pendingCommand = false;
		}
		else
		{
			GameCore.addTouchArea(70, 199, 100, 41, 0);
			GameCore.addTouchArea(70, 252, 100, 41, 1);
		}
	}

	public static void handleOptionMenu(int screenAction)
	{

		if (screenAction == 0)
		{
			nextMessage = IDLE;
			showButtons(false);
		}

		if (screenAction == 1)
		{
			GameCore.setSoftkeys(-5, -5);
			GameCore.updateKeys();

			int btn;
			if ((btn = GameCore.getHoveredButton()) != -1)
			{
				GameCore.hoverIndex = btn;
				GameCore.pendingCommand = true;
			}
			else
			{
				GameCore.hoverIndex = -1;
				GameCore.pendingCommand = false;
			}

			// Button 0 sets nextMessage 2 and button 1 sets 1. Key bit 12 below overrides both
			// with 1. Any non-idle value starts the transition in the same frame.
			if ((btn = GameCore.getReleasedButton()) != -1)
			{
				if (btn == 0)
				{
					nextMessage = 2;
				}
				else if (btn == 1)
				{
					nextMessage = 1;
				}
				GameCore.pendingCommand = true;
			}
			else
			{
				nextMessage = IDLE;
			}
			if ((GameCore.caption & (1 << 12)) != 0)
			{
				nextMessage = 1;
			}
			if (nextMessage != IDLE)
			{
				GameCore.startTransition();
			}
		}

		if (screenAction == 2)
		{
			
			int temp = GameCore.levelData;
			GameCore.levelData = (GameCore.levelData + 1) % 32;
			GameCore.levelData = temp;
			GameCore.drawPanel(37, 358);

			GameCore.fonts[0].setPalette(6);
			GameCore.fonts[0].drawWrappedString(GameCore.animTick,
					GameCore.lastAction[messageIndex], 120, 163, 15 + 130,
					29 + 284, 0, true);
			// stepValues is indexed only for newRecord below 6. Larger values use button text 0.
			int btnTextIndex = (GameCore.newRecord < 6) ? stepValues[GameCore.newRecord] : 0;
			GameCore.drawButton(120, 199, 100, btnTextIndex,
					(GameCore.hoverIndex == 0) ? true : false);

			GameCore.fonts[0].drawString(GameCore.animTick,
					GameCore.lastAction[upperLabelIndex], 120, 215, 17);
			btnTextIndex = (GameCore.newRecord < 6) ? stepValues[GameCore.newRecord] : 0;
			GameCore.drawButton(120, 252, 100, btnTextIndex,
					(GameCore.hoverIndex == 1) ? true : false);
			GameCore.fonts[0].drawString(GameCore.animTick, GameCore.lastAction[cursorX], 120, 268, 17);
			GameCore.drawOverlay();
		}

		if (screenAction == 3)
		{

			showButtons(true);
		}
	}

	private static int[] stepValues;

	private static int upperLabelIndex;

	private static int cursorX;


	public static void handleResultScreen(int screenAction)
	{
		if (screenAction == 0)
		{

			GameCore.resetScreen();
			GameCore.saveByte(36, 0);
			GameCore.releaseScreen(true);
			GameCore.setSoftkeys(-2, -5);
			int score = 0;
			
			
			// Maps gradeIndex to the value passed to DeviceUtil.open. Grades 1 and 2 swap; the
			// rest pass through, and an unlisted grade gives 0.
			switch (GameCore.gradeIndex)
			{
			case 0:
				score = 0;
				break;
			case 1:
				score = 2;
				break;
			case 2:
				score = 1;
				break;
			case 3:
				score = 3;
				break;
			case 4:
				score = 4;
				break;
			case 5: 
				score = 5;
				break;
			case 6:
				score = 6;
				break;
			}
			DeviceUtil.open("", score);
		}
		if (screenAction == 1)
		{

			GameCore.updateKeys();
			int eventID = 0;

			boolean isSolved = false;
			// Only the first matching bit in this chain is used, so its order sets the priority
			// when several keys are down. With no match, event 0 is passed.
			if ((GameCore.caption & (1 << 14)) != 0)
			{
				eventID = 21; 
			}
			else if ((GameCore.caption & (1 << 17)) != 0)
			{
				eventID = 32; 
			}
			else if ((GameCore.caption & (1 << 15)) != 0)
			{
				eventID = 23; 
			}
			else if ((GameCore.caption & (1 << 16)) != 0)
			{
				eventID = 24; 
			}
			else if ((GameCore.caption & (1 << 13)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCore.caption & (1 << 18)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCore.caption & (1 << 12)) != 0)
			{
				eventID = 26; 
			}
			else if ((GameCore.caption & (1 << 2)) != 0) 
			{
				eventID = 21; 
			}
			else if ((GameCore.caption & (1 << 4)) != 0) 
			{
				eventID = 23; 
			}
			else if ((GameCore.caption & (1 << 5)) != 0) 
			{
				eventID = 25; 
			}
			else if ((GameCore.caption & (1 << 6)) != 0) 
			{
				eventID = 24; 
			}
			else if ((GameCore.caption & (1 << 8)) != 0) 
			{
				eventID = 32; 
			}

			if (isSolved = DeviceUtil.handleKey(eventID))
			{
				GameCore.closeScreen();
			}
		}

		if (screenAction == 2)
		{
			DeviceUtil.paint(GameCore.animTick);
		}
	}

	public static void handleSummaryScreen(int screenAction)
	{

		if (screenAction == 0)
		{

			int eventID = 0;

			GameCore.resetScreen();
			DeviceUtil.openDefault();
		}
		if (screenAction == 1)
		{

			int eventID = 0;

			boolean isSolved = false;
			// Same key-to-event priority as handleResultScreen. The two chains must change
			// together.
			if ((GameCore.caption & (1 << 14)) != 0)
			{
				eventID = 21; 
			}
			else if ((GameCore.caption & (1 << 17)) != 0)
			{
				eventID = 32; 
			}
			else if ((GameCore.caption & (1 << 15)) != 0)
			{
				eventID = 23; 
			}
			else if ((GameCore.caption & (1 << 16)) != 0)
			{
				eventID = 24; 
			}
			else if ((GameCore.caption & (1 << 13)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCore.caption & (1 << 18)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCore.caption & (1 << 12)) != 0)
			{
				eventID = 26; 
			}
			else if ((GameCore.caption & (1 << 2)) != 0) 
			{
				eventID = 21; 
			}
			else if ((GameCore.caption & (1 << 4)) != 0) 
			{
				eventID = 23; 
			}
			else if ((GameCore.caption & (1 << 5)) != 0) 
			{
				eventID = 25; 
			}
			else if ((GameCore.caption & (1 << 6)) != 0) 
			{
				eventID = 24; 
			}
			else if ((GameCore.caption & (1 << 8)) != 0) 
			{
				eventID = 32; 
			}

			if (isSolved = DeviceUtil.handleKey(eventID))
			{
				GameCore.closeScreen();
			}
		}

		if (screenAction == 2)
		{
			DeviceUtil.paint(GameCore.animTick);
		}
	}

}
