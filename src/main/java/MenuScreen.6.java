import javax.microedition.lcdui.Graphics;

// Result and score screens of the menu, and the gauge that draws a bar with
// its percentage.
public final class MenuScreen {
	static boolean active3 = false;

	private static int choice;
	private static boolean initialized;
	private static int[] maxValues;
	private static int[] barFillColors;
	private static int[] barBorderColors;
	private static int targetPercent;
	private static int displayPercent;

	/**
	 * Phase t selects the step: 0 sets up, 1 advances the state machine once, 2 draws the current
	 * state and 3 tears down. The work slots are zeroed in phase 0 and shared between update and
	 * draw.
	 */
	public static void runResultScreen(int t) {
		if (t == 0) {
			Game.sprites[17] = new Animation(Game.loadImage(22, true), 0);

			Game.work = new int[41];

			Game.work[0] = 0;
			Game.work[1] = 1;

			maxValues[0] = Game.readInt(1275) / 3;
			maxValues[1] = Game.readInt(1280) / 3;

			int k;
			int i1;
			int l1;
			// Bytes from 1255 and from 1264 hold two parallel histories of up to nine entries, and
			// byte 1273 is the index of the newest. When that index is already 8, every entry
			// shifts down one, slot 0 is dropped and the new value goes in slot 8. Otherwise the
			// index grows by one first.
			k = Game.readByte(1273);
			// This is skipped while initialized is set, so re-entering does not append the same
			// result twice.
			if (!initialized) {
				if (k == 8) {
					for (i1 = 0; i1 < 8; i1++) {
						Game.writeByte(i1 + 1255, Game.readByte(i1 + 1255 + 1));
						Game.writeByte(i1 + 1264, Game.readByte(i1 + 1264 + 1));
					}

				} else {
					Game.writeByte(1273, ++k);
				}
				Game.writeByte(k + 1255, Game.readByte(1274) / 3);
				Game.writeByte(k + 1264, Game.readByte(1279) / 3);
			}
			Game.work[4] = 0;
			// work[4] becomes the chart top and work[9] the units per pixel. Above 1500 the
			// tallest bar scales to about 120 pixels, so 3000 gives 25 per pixel. Otherwise the
			// top is fixed at 1500 with 12 per pixel, which is 125 pixels.
			for (i1 = 0; i1 < 2; i1++)
				if (Game.work[4] < maxValues[i1])
					Game.work[4] = maxValues[i1];

			if (Game.work[4] > 1500)
				Game.work[9] = Game.work[4] / 120;
			else {
				Game.work[4] = 1500;
				Game.work[9] = 12;
			}

			Game.timer = 0;
			Game.nextState = 0;

			Game.prepareScreen();

			// The index is read back after the append so that the newest pair is used.
			k = Game.readByte(1273);
			i1 = Game.readByte(k + 1255);
			l1 = Game.readByte(k + 1264);

			// The percent is 100 minus the mean of the newest two entries, clamped to 0..100.
			// Entries 30 and 50 give 60.
			targetPercent = 100 - ((i1 + l1) >> 1);
			displayPercent = 100;

			if (targetPercent < 0)
				targetPercent = 0;
			if (targetPercent > 100)
				targetPercent = 100;

			// Text index: 0 gives 110, 1-5 gives 111 and 6-10 gives 112. After that there is one
			// text per ten, so 11-19 gives 113 and 100 gives 122.
			int i2;
			if (targetPercent == 0)
				i2 = 110;
			else if (targetPercent <= 5)
				i2 = 111;
			else if (targetPercent <= 10)
				i2 = 112;
			else
				i2 = 113 + ((targetPercent / 10) - 1);
			Game.openMessage();
			Game.setMessageSize(240 + 86, (480 - 48) - 36);
			Game.setMessagePosition(50, 592);
			Game.setMessageTextPosition(50, 386);
			Game.setMessageText("", Game.texts[i2]);
			Game.addMessageButton(0, 1);
			Game.addMessageButton(3, 1);
			Game.addMessageButton(0, 0);
			Game.buildMessage();
			Game.showMessage(true);

			// With initialized set, the percent and chart states are skipped and the choice menu
			// opens at once. The flag is cleared so this applies to one entry only.
			if (initialized) {
				Game.nextState = 3;
				Game.finishScreen();
				drawButtons3(false);
				initialized = false;
			}
		}

		if (t == 1) {
			Game.state = Game.nextState;
			switch (Game.state) {
			case 0:
				Game.updateMessage();
				// A tap becomes a press of mask 0x40020, the same mask that confirms the choice in
				// state 3.
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				// This eases toward the target by a 32nd of the gap plus one step, so it always
				// lands exactly without overshoot. Going from 100 toward 60 reaches 97 on the
				// first frame. Input is ignored until it lands.
				if (displayPercent != targetPercent) {
					displayPercent += (targetPercent - displayPercent) >> 5;
					if (displayPercent < targetPercent)
						displayPercent++;
					else if (displayPercent > targetPercent)
						displayPercent--;
				} else if (((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0)) {
					Game.nextState = 1;
					Game.playSound(8);
					// Clearing every key field keeps this press from also acting in the next
					// state.
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}
				break;

			case 1:
				// The timer stops growing once it reaches 3000.
				if (Game.timer < 3000)
					Game.timer += Game.frameDelta;
				// The count grows by 1, 2, 3... per frame (1, 3, 6, 10...), so the bars speed up.
				// It snaps to the top when it reaches it or on a key press.
				Game.work[0] += Game.work[1];
				Game.work[1]++;
				Game.work[16] += (Game.work[17] * Game.work[1]) / Game.work[4];
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				if (((Game.work[0] >= Game.work[4]) || (((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0)))) {
					Game.work[16] = Game.work[17];
					Game.work[0] = Game.work[4];
					Game.nextState = 2;
					Game.playSound(6);
					Game.timer = 0;
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}
				break;

			case 2:
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				if ((((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0))) {
					Game.openMessage();
					Game.setMessageSize(240 + 86, (480 - 48) - 36);
					Game.setMessagePosition(50, 592);
					Game.setMessageTextPosition(50, 386);
					Game.addMessageButton(0, 1);
					Game.addMessageButton(3, 1);
					Game.addMessageButton(0, 0);
					Game.buildMessage();
					Game.showMessage(true);
					Game.menuDelay = 0;
					Game.nextState = 3;
					drawButtons3(false);
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}
				break;

			case 3:
				Game.setPointer(-5, -5);
				if ((Game.hoveredItem = Game.getPointedItem()) != -1)
					Game.hovering = true;
				else
					Game.hovering = false;
				int i3;
				if ((i3 = Game.getTappedItem()) != -1) {
					choice = i3;
					Game.pressKeys(0x40020);
					Game.hovering = false;
				}
				Game.updateMessage();
				// Key bits 4 or 0x4000 move the choice from 1 to 0, and bits 0x100 or 0x20000 move
				// it from 0 to 1. Nothing wraps.
				if ((((Game.keysPressed & 4) != 0) || ((Game.keysPressed & 0x4000) != 0)) && (choice == 1)) {
					choice = 0;
					Game.playSound(1);
				}
				if ((((Game.keysPressed & 0x100) != 0) || ((Game.keysPressed & 0x20000) != 0)) && (choice == 0)) {
					choice = 1;
					Game.playSound(1);
				}
				if (((Game.keysPressed & 0x40020) != 0)) {
					// Choice 0 queues screens 8 then 140, and choice 1 queues screen 6. The screen
					// is left in either case.
					if (choice == 0) {
						Game.queueScreen(8, false);
						Game.queueScreen(140, false);
					} else if (choice == 1)
						Game.queueScreen(6, true);
					Game.leaveScreen();
					drawButtons3(true);
				}
				Game.playSound(9);
				break;
			}
		}
		if (t == 2) {
			Game.softKeyStyle = 0;
			initSprites();
			Game.drawTitle(Game.graphics, Game.texts[88]);

			int b0 = Game.state;
			if (b0 == 0) {
				Game.icons[2].drawFrame(Game.graphics, 3, 240 / 2, 32 + 140, 0, 0, 0);
				drawGauge(Game.icons[3], 59, 230, displayPercent, true);
				Game.sprites[0].setStyle(6);
				Game.sprites[0].drawString(Game.graphics, Game.texts[91], 75, 108, Graphics.TOP | Graphics.LEFT);
				if (displayPercent == targetPercent) {
					// This picks frame 0 for 0-33, 1 for 34-67 and 2 for 68-100.
					int k2 = targetPercent / 34;
					Game.icons[2].drawFrame(Game.graphics, k2, 185, 168, 0, 0, 0);
				}
				Game.sprites[5].setStyle(1);
				Game.sprites[5].drawString(Game.graphics, (new StringBuffer()).append("").append(displayPercent).toString(), 113, 168,
						Graphics.HCENTER | Graphics.VCENTER);
				Game.drawSoftKeys(Game.graphics, Game.softKeyStyle, 20 + 70);
				if (displayPercent == targetPercent)
					Game.drawPressHint(Game.sprites[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (b0 == 1 || b0 == 2) {
				Game.drawChart(51, 289, 99, 1500 / Game.work[9], false, true, 0, 5, 15, 39, false, -1, 1, "", "");
				for (int j1 = 0; j1 < 2; j1++) {
					// Each bar follows the shared count but stops at its own value. Its pixel
					// height is that value divided by work[9], growing upward from y 290. The
					// value box sits 12 pixels above the bar's top.
					Game.work[5] = (Game.work[0] <= maxValues[j1]) ? Game.work[0] : maxValues[j1];
					Game.graphics.setColor(barFillColors[j1]);
					Game.work[8] = Game.work[5] / Game.work[9];
					Game.work[6] = 53 + (41 * j1);
					Game.work[7] = 290 - Game.work[8];
					Game.graphics.fillRect(Game.work[6], Game.work[7], 39, Game.work[8]);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.work[6], Game.work[7], 39, Game.work[8]);
					Game.graphics.setColor(barBorderColors[j1]);
					Game.graphics.fillRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 39, 11);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 39, 11);
					Game.sprites[0].setStyle(6);
					Game.sprites[0].drawNumber(Game.graphics, Game.work[5], Game.work[6] + (39 / 2), Game.work[7] - 1, Graphics.HCENTER | Graphics.BOTTOM);
					Game.icons[0].drawFrame(Game.graphics, j1 + 15, (Game.work[6] + (39 / 2) - 19), 289 + 4, 0, 0, 0);
				}
				Game.drawPressHint(Game.sprites[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (b0 == 3) {
				// An out-of-range choice is reset to 0 before it selects a text.
				if (choice > 1 || choice < 0)
					choice = 0;
				if (choice == 0)
					Game.setMessageText("", Game.texts[751]);
				else
					Game.setMessageText("", Game.texts[752]);
				Game.drawSoftKeys(Game.graphics, Game.softKeyStyle, 20 + 70);
				Game.sprites[0].setStyle(6);
				Game.drawMenuBar(240 / 2, 20 + 68, 220, 0, Game.hoveredItem == 0);
				Game.sprites[0].drawString(Game.graphics, Game.texts[508], 240 / 2, 20 + 88, Graphics.HCENTER | Graphics.VCENTER);
				Game.drawMenuBar(240 / 2, 20 + 121, 220, 0, Game.hoveredItem == 1);
				Game.sprites[0].drawString(Game.graphics, Game.texts[509], 240 / 2, 20 + 141, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		if (t == 3) {
			Game.sprites[17] = null;

			Game.softKeyLeft = Game.softKeyStyle = Game.softKeyRight = Game.softKeyMiddle = -1;
			Game.showMessage(false);
			Game.finishScreen();

		}
	}

	/**
	 * This draws the empty gauge, then the fill frame clipped to the lower part given by percent.
	 * A percent above 100 is cut to 100, and zero or less draws only the empty frame.
	 * drawGradations picks the tall gauge with labels 20..100; otherwise the short gauge is drawn
	 * with its number centred.
	 */
	private static void drawGauge(Animation ga, int x, int baseY, int percent, boolean drawGradations) {
		if (percent > 100)
			percent = 100;

		int fillSprite;
		int emptySprite;
		int gaugeHeight;
		int baseOffsetY;

		if (drawGradations) {
			emptySprite = 0;
			fillSprite = 1;
			gaugeHeight = 122;
			baseOffsetY = -115;
		} else {
			emptySprite = 2;
			fillSprite = 3;
			gaugeHeight = 38;
			baseOffsetY = -31;
		}

		int scrollY = baseY - 5;

		Game.graphics.setColor(16711680);
		ga.drawFrame(Game.graphics, emptySprite, x, scrollY, 0, 0, 0);
		if (percent > 0) {
			// The caller's clip is saved and restored so that later drawing is not cut to the
			// gauge.
			final int sxBack = Game.graphics.getClipX();
			final int syBack = Game.graphics.getClipY();
			final int swBack = Game.graphics.getClipWidth();
			final int shBack = Game.graphics.getClipHeight();
			// dirtyHeight is the unfilled top part. The tall gauge at 60 percent gives 122*40/100
			// = 48, so the clip starts 48 pixels below the top and is 74 high.
			final int dirtyHeight = (gaugeHeight * (100 - percent)) / 100;
			Game.graphics.setClip(x - 6, baseY + baseOffsetY + dirtyHeight, 14, gaugeHeight - dirtyHeight);
			ga.drawFrame(Game.graphics, fillSprite, x, scrollY, 0, 0, 0);
			Game.graphics.setClip(sxBack, syBack, swBack, shBack);
		}

		if (drawGradations) {
			int color = Game.styleColors[Game.softKeyStyle];

			for (int i = 20; i <= 100; i += 20) {
				Game.sprites[0].setStyle(i == 100 ? 0 : 6);
				// Label y on the tall gauge: 20 gives 241-23-2 = 216 and 100 gives 241-115-10 =
				// 116. It is based on 241 rather than baseY.
				final int y = 241 - ((gaugeHeight - 7) * i) / 100 - (i / 10);

				GameClock.fillBox(Game.graphics, color, 16, y - 8, 32, 16);

				Game.sprites[0].drawString(Game.graphics, (new StringBuffer()).append("").append(i).toString(), 32, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			Game.sprites[0].setStyle(percent == 100 ? 0 : 8);
			Game.sprites[0].drawString(Game.graphics, (new StringBuffer()).append("").append(percent).toString(), x, baseY - gaugeHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private static int hoverIndex;
	private static int firstVisit;
	private static String[] labels;
	private static int[] barColors = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0 };

	public static void runScoreScreen(int t) {
		if (t == 0) {
			Game.sprites[17] = new Animation(Game.loadImage(22, true), 0);
			Game.prepareScreen();
			firstFrame = true;
			Game.softKeyStyle = 0;
			if (Game.overlays == null)
				Game.overlays = new Animation[1];
			Game.overlays[0] = new Animation(Game.loadImage(23, true), 0);
			Game.overlays[0].setOption(1, true);
			Game.work = new int[41];
			Game.barLabels = new String[5];

			Game.work[0] = 0;
			Game.work[1] = 1;

			Game.nextState = 4;
			Game.work[2] = 0;
			Game.work[3] = 0;
			Game.work[4] = 0;

			// This uses the same scaling as the result screen, taken over five bar values.
			for (int j = 0; j < 5; j++) {
				if (Game.work[4] < Game.barValues[j])
					Game.work[4] = Game.barValues[j];
			}
			if (Game.work[4] > 1500)
				Game.work[9] = Game.work[4] / 120;
			else {
				Game.work[4] = 1500;
				Game.work[9] = 12;
			}

			Game.barLabels[0] = Game.texts[68];
			Game.barLabels[1] = Game.texts[69];
			Game.barLabels[2] = Game.texts[70];
			Game.barLabels[3] = Game.texts[71];
			Game.barLabels[4] = Game.texts[72];

			// hoverIndex is 8/15 of the result, rounded down, so 75 gives 40. The byte casts wrap
			// any value above 127.
			hoverIndex = (8 * Game.result) / 15;
			for (int k = 0; k < 5; k++)
				Game.record[1189 + k] = (byte) hoverIndex;

			// record[1243] counts stored rows, up to 8. Rows are six bytes long and start at 1195.
			// When full, rows 2..8 (42 bytes) move down one row and the new row goes in row 8. Its
			// first five bytes are copied from 1189..1193, and the sixth is filled in on exit.
			if (Game.record[1243] < 8)
				Game.record[1243]++;
			else
				System.arraycopy(Game.record, 1195 + 6, Game.record, 1195, 42);
			Game.record[1189 + Game.record[1243] * 6] = Game.record[1189];
			Game.record[1189 + Game.record[1243] * 6 + 1] = Game.record[1190];
			Game.record[1189 + Game.record[1243] * 6 + 2] = Game.record[1191];
			Game.record[1189 + Game.record[1243] * 6 + 3] = Game.record[1192];
			Game.record[1189 + Game.record[1243] * 6 + 4] = Game.record[1193];
			Game.record[1189 + Game.record[1243] * 6 + 5] = 0;

			Game.work[17] = 0;
			Game.work[18] = 0;
			// work[17] is the total of the bars, which is counted up into work[16] while the chart
			// grows.
			for (int l = 0; l < 5; l++) {
				Game.work[18] += Game.record[1189 + l];
				Game.work[17] += Game.barValues[l];
			}

			Game.work[16] = 0;
			Game.work[10] = 0;
			Game.work[14] = 0;
			// work[13] is the target, and work[14]+work[15] is the shown value that state 4 counts
			// toward it.
			Game.work[13] = hoverIndex;
			firstVisit = 0;
		}

		if (t == 1) {
			Game.state = Game.nextState;
			switch (Game.state) {
			case 0:
				if (Game.work[0] == 0)
					Game.playSound(8);

				Game.work[0] += Game.work[1];
				Game.work[1]++;
				Game.work[16] += (Game.work[17] * Game.work[1]) / Game.work[4];
				if (Game.work[16] < Game.work[17] && Game.work[0] < Game.work[4]
						&& (((Game.keysPressed | Game.keysClicked) == 0) || Game.inputLock != 0))
					break;
				Game.work[16] = Game.work[17];
				Game.work[0] = Game.work[4];
				Game.nextState = 1;
				Game.playSound(6);
				Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				break;

			case 1:
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				if (((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0)) {
					Game.menuDelay = 0;
					Game.leaveScreen();
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}
				break;

			case 3:
				if (Game.work[10] <= 10 && (((Game.keysPressed | Game.keysClicked) == 0) || Game.inputLock != 0))
					Game.work[10]++;
				else {
					Game.timer = 0;
					Game.work[10] = 0;
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}
				break;

			case 4:
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				if ((((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0))
						&& (Game.work[14] + Game.work[15]) == Game.work[13]) {
					// Targets below 4 go straight to the chart. From 4 upward, a message is shown
					// first.
					if ((Game.work[13] + 1) / 5 - 1 < 0) {
						Game.nextState = 0;
						Game.playSound(8);
					} else {
						Game.nextState = 5;
						Game.openMessage();
						Game.setMessageSize(326, 480 - 48 - 36);
						Game.setMessageText("", Game.texts[127]);
						Game.setMessagePosition(0, 386);
						Game.setMessageTextPosition(50, 386);
						Game.addMessageButton(3, 1);
						Game.addMessageButton(0, 0);
						Game.buildMessage();
					}
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
					Game.setPointer(-5, -5);
				} else if ((Game.work[14] + Game.work[15]) == Game.work[13]
						&& (Game.work[10] == 50)) {
					Game.work[15] = Game.work[13] - Game.work[14];
					Game.work[10] = -1;
				} else if ((Game.work[14] + Game.work[15]) != Game.work[13]) {
					// The shown value moves linearly to the target over 3000 ms of timer.
					Game.work[15] = ((Game.work[13] - Game.work[14]) * Game.timer) / 3000;
					if ((Game.timer += Game.frameDelta) > 3000)
						Game.timer = 3000;
					if ((Game.work[14] + Game.work[15]) == Game.work[13])
						Game.work[10] = 0;
				}
				Game.work[10]++;
				break;

			default:
				break;

			case 5:
				if (firstVisit >= 2)
					Game.updateMessage();
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				// firstVisit counts presses. The message only updates from the second press
				// onward. The third press shows text 641 with the shown value plus one, capped at
				// 100.
				if ((((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0))) {
					firstVisit++;
					if (firstVisit == 3) {
						int achieved = (Game.work[14] + Game.work[15]) + 1;
						if (achieved > 100)
							achieved = 100;
						String achievedText = (new StringBuffer())
								.append(achieved).toString();
						Game.setMessageText("",
								Game.replace(Game.texts[641],
										"%1", achievedText));
						Game.nextState = 6;

					}
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}

				break;

			case 6:
				if (Game.getTappedItem() != -1)
					Game.pressKeys(0x40020);
				if ((((Game.keysPressed | Game.keysClicked) != 0) && (Game.inputLock == 0))) {
					Game.nextState = 0;
					Game.playSound(8);
					Game.keysPressed = Game.keysClicked = Game.keysHeld = Game.keysReleased = Game.keysRepeated = Game.keysLast = 0;
				}
				break;
			}
		}
		if (t == 2) {
			String s = Game.state < 4 ? Game.texts[88] : Game.texts[90];
			if (Game.state == 5) {
				s = Game.texts[507];
				// The title blinks, 10 frames on and 10 off, until the first press.
				if (firstVisit == 0 && Game.frameCount % 20 < 10)
					s = "";
			}
			Game.drawTitle(Game.graphics, s);
			if (Game.state == 5 || Game.state == 6) {
				animateSlide(true, true);
				if (firstVisit >= 2)
					Game.drawSoftKeys(Game.graphics, Game.softKeyStyle, 20 + 70);
				if (firstFrame) {
					firstFrame = false;
				}
				int i1;
				// The picture and text index is (target+1)/5 - 1, never below 0. A target of 14
				// gives frame 2 and text 488.
				int achieved = Game.work[13] + 1;
				if ((i1 = achieved / 5 - 1) < 0)
					i1 = 0;
				if (firstVisit > 0) {
					Game.sprites[17].drawFrame(Game.graphics, i1, 240 / 2, 64 + 6, 0, 0, 0);
					Game.sprites[0].setStyle(6);
					Game.sprites[0].drawWrappedString(Game.graphics, Game.texts[486 + i1], 240 / 2, 110,
							218, 2 * (9 + Game.sprites[0].getLineHeight()), 0,
							true, Graphics.HCENTER | Graphics.TOP);
				}

			} else if (Game.state > 1) {
				if (Game.state >= 3 && Game.state <= 4) {
					Game.sprites[0].setStyle(6);
					Game.graphics.setClip(0, 0, 240, 480 - 48);
					animateSlide(Game.state >= 3 && Game.state < 5,
							Game.state >= 4);
					if (Game.state != 7 && (Game.work[14] + Game.work[15]) == Game.work[13]) {
						Game.sprites[0].setStyle(6);
						Game.drawPressHint(Game.sprites[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
			} else {
				Game.drawChart(21, 289, 99, 1500 / Game.work[9], false, true, 0, 5, 115, 39, false, -1, 1, "", "");
				for (int j1 = 0; j1 < 5; j1++) {
					Game.work[5] = Game.work[0] > Game.barValues[j1] ? Game.barValues[j1] : Game.work[0];
					// barColors holds pairs: the fill colour at 2j and the value box colour at
					// 2j+1.
					Game.graphics.setColor(barColors[j1 << 1]);
					Game.work[8] = Game.work[5] / Game.work[9];
					Game.work[6] = 23 + 41 * j1;
					Game.work[7] = 290 - Game.work[8];
					Game.graphics.fillRect(Game.work[6], Game.work[7], 39, Game.work[8]);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.work[6], Game.work[7], 39, Game.work[8]);
					Game.graphics.setColor(barColors[(j1 << 1) + 1]);
					Game.graphics.fillRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 39, 11);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 39, 11);
					Game.sprites[0].setStyle(6);
					Game.sprites[0].drawNumber(Game.graphics, Game.work[5], Game.work[6] + (39 / 2), Game.work[7] - 1,
							Graphics.HCENTER | Graphics.BOTTOM);
					Game.icons[0].drawFrame(Game.graphics, j1 + 9, (Game.work[6] + (39 / 2) - 19), 289 + 4, 0, 0, 0);
				}

				Game.sprites[0].setStyle(6);
				Game.drawPressHint(Game.sprites[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
				Game.sprites[3].setStyle(4);
				Game.sprites[3].drawString(Game.graphics, Game.texts[37], 120, 75, Graphics.TOP
						| Graphics.HCENTER);
				Game.sprites[3].setStyle(5);
				Game.sprites[3].drawNumber(Game.graphics, Game.work[16], 120, 91, Graphics.TOP
						| Graphics.HCENTER);

			}
			if (Game.state == 5 || Game.state == 6) {
				if (firstVisit >= 2)
					Game.drawSoftKeys(Game.graphics, Game.softKeyStyle, 20 + 70);
				Game.sprites[0].setStyle(6);
				Game.drawPressHint(Game.sprites[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		if (t == 3) {
			Game.sprites[17] = null;

			// The newest row's sixth byte gets hoverIndex. record[1243] still points at the row
			// written on entry.
			Game.record[1189 + Game.record[1243] * 6 + 5] = (byte) hoverIndex;
			Game.writeByte(1367, 1);
			Game.softKeyLeft = Game.softKeyStyle = Game.softKeyRight = Game.softKeyMiddle = -1;
			Game.showMessage(false);
			Game.finishScreen();

		}
	}

	private static int cheatProgress = 0;

	private static boolean firstFrame;

	private static int cheatFlashTimer;

}
