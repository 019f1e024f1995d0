import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class BitmapFont
{

  private short[] pixelOffsets, sequenceStarts;
  private byte[] frameTable;
  Image[] glyphImages;
  private int[] animSequence = new int[10], animIndex = new int[10], animTick = new int[10];
  boolean[] animLoop = new boolean[10];
  private int[] imageStore;
  private int storeOffset, storeSize;
  static int textWidth, textHeight;
  public boolean compact;
  public int lineSpacing = 1;
  private int spare = 0;
  private static int clipStart = -1, clipEnd = -1;
  private int savedPalette = 0;
  private static int[] stringIndices = new int[200];
  static int lineCount;
  static boolean fullClip = false;
  private static int[] decodeBuffer;
  private int glyphCount;
  private byte[] glyphWidths, frameOffsets, sequenceLengths;
  byte[] glyphHeights;
  private byte[] glyphFrameCounts;
  private short[] charMap;
  private byte[] frameBounds, frameExtra;
  private byte[] pixelData;
  private int[][] palettes;
  private int paletteCount;
  private int paletteIndex;
  private boolean hasTransparency;
  private short paletteFormat;
  private int bitMask;
  private int bitShift;

  BitmapFont(){
  }

  BitmapFont(byte[] data, int offset) {
	  parse(data, offset);
  }

  final Image getImage(final int index, final int variant) {
    if (this.glyphImages == null) {
      return null;
    }
    return this.glyphImages[variant * this.glyphCount + index];
  }
  
  private void parse(byte[] data, int offset) {
    try {
      BitmapFont.collectGarbage();
      int pos = offset;
      pos++;
      pos++;
      int frameSeqFlag = ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24));
      this.glyphCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
      if (this.glyphCount > 0) {
        this.glyphWidths = new byte[this.glyphCount];
        this.glyphHeights = new byte[this.glyphCount];
        for (int g = 0; g < this.glyphCount; g++) {
          this.glyphWidths[g] = data[pos++];
          this.glyphHeights[g] = data[pos++];
        }
      }
      int metricsLength = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
      if (metricsLength > 0) {
        this.frameOffsets = new byte[metricsLength << 2];
        System.arraycopy(data, pos, this.frameOffsets, 0, this.frameOffsets.length);
        pos += this.frameOffsets.length;
      }
      int charCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
      if (charCount > 0) {
        this.glyphFrameCounts = new byte[charCount];
        this.charMap = new short[charCount];
        for (int i = 0; i < charCount; i++) {
          this.glyphFrameCounts[i] = data[pos++];
          pos++;
          int charOffset = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
          this.charMap[i] = (short)charOffset;
        }
        if ((frameSeqFlag & 0x1000) != 0x1000){
          int len = charCount << 2;
          this.frameBounds = new byte[len];
          for (int i = 0; i < len; i++){
        	  this.frameBounds[i] = data[pos++];
          }
        }
        if ((frameSeqFlag & 0x2000) == 0x2000) {
          int len = charCount << 2;
          this.frameExtra = new byte[len];
          for (int i = 0; i < len; i++) {
            this.frameExtra[i] = data[pos++];
          }
        }
      }
      int frameCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
      if (frameCount > 0) {
        this.frameTable = new byte[frameCount * 5];
        System.arraycopy(data, pos, this.frameTable, 0, this.frameTable.length);
        pos += this.frameTable.length;
      }
      int seqCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
      if (seqCount > 0) {
        this.sequenceLengths = new byte[seqCount];
        this.sequenceStarts = new short[seqCount];
        for (int i = 0; i < seqCount; i++) {
          this.sequenceLengths[i] = data[pos++];
          pos++;
          int seqOffset = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
          this.sequenceStarts[i] = (short)seqOffset;
        }
      }
      if (this.glyphCount <= 0) {
        BitmapFont.collectGarbage();
        return;
      }
      short magic = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
      this.paletteCount = (data[pos++] & 0xff);
      int palSize = data[pos++] & 0xff;
      if (palSize == 0) {
        palSize = 256;
      }
      this.palettes = new int[16][];
      for (int p = 0; p < this.paletteCount; p++) {
        this.palettes[p] = new int[palSize];
        if (magic == -30584) {
          // 32-bit ARGB entries
          for (int i = 0; i < palSize; i++) {
            final int argb = ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24));
            if ((argb & 0xFF000000 )!= 0xFF000000) {
              this.hasTransparency = true;
            }
            this.palettes[p][i] = argb;
          }
        } else if (magic == 17476) {
          // 16-bit ARGB 4444 entries
          for (int i = 0; i < palSize; i++) {
            final int packed = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            if ((packed & '\uf000') != '\uf000') {
              this.hasTransparency = true;
            }
            this.palettes[p][i] = ((packed & '\uf000') << 16 | (packed & '\uf000') << 12 | (packed & '\u0f00') << 12 | (packed & '\u0f00') << 8 | (packed & '\u00f0') << 8 | (packed & '\u00f0') << 4 | (packed & '\u000f') << 4 | (packed & '\u000f'));
          }
        } else if (magic == 21781) {
          // 16-bit ARGB 1555 entries
          for (int i = 0; i < palSize; i++) {
            final int packed = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            int alpha = -16777216;
            if ((packed & '\u8000') != '\u8000') {
              alpha = 0;
              this.hasTransparency = true;
            }
            this.palettes[p][i] = alpha | (packed & '\u7c00') << 9 | (packed & '\u03e0') << 6 | (packed & '\u001f') << 3;
          }
        } else if (magic == 25861) {
          // 16-bit RGB 565 entries, magenta marks transparency
          for (int i = 0; i < palSize; i++) {
            final int packed = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            int alpha = -16777216;
            if (packed == '\uf81f') {
              alpha = 0;
              this.hasTransparency = true;
            }
            this.palettes[p][i] = alpha | (packed & '\uf800') << 8 | (packed & '\u07e0') << 5 | (packed & '\u001f') << 3;
          }
        }
      }
      this.paletteFormat = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
      if (this.paletteFormat == 25840) {
        this.bitMask = 1;
        this.bitShift = 0;
        for (int tmp = palSize - 1; tmp != 0; this.bitShift++) {
          tmp >>= 1;
          this.bitMask <<= 1;
        }
        this.bitMask--;
      }
      if (this.glyphCount > 0) {
        this.pixelOffsets = new short[this.glyphCount];
        int totalSize = 0;
        int scanPos = pos;
        for (int g = 0; g < this.glyphCount; g++) {
          int dataLen = (data[scanPos++] & 0xff) + ((data[scanPos++] & 0xff) << 8);
          this.pixelOffsets[g] = (short)totalSize;
          scanPos += dataLen;
          totalSize += dataLen;
        }
        this.pixelData = new byte[totalSize];
        for (int g = 0; g < this.glyphCount; g++) {
          int dataLen = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
          System.arraycopy(data, pos, this.pixelData, this.pixelOffsets[g] & 0xffff, dataLen);
          pos += dataLen;
        }
      }
      BitmapFont.collectGarbage();
    }
    catch (Exception e) {
      return;
    }
  }

  static void reset() {
    decodeBuffer = null;
    BitmapFont.collectGarbage();
  }

  final void loadImages(final int paletteMask, final boolean preload) {
    int bit = 1;
    BitmapFont.collectGarbage();
    if (!preload) {
      for (int i = 0; i < 16; ++i) {
        if ((paletteMask & bit) != 0x0) {
          if (this.glyphCount != 0) {
            final int lastGlyph = this.glyphCount - 1;
            if (this.glyphImages == null) {
              this.glyphImages = new Image[this.paletteCount * this.glyphCount];
            }
            if (BitmapFont.decodeBuffer == null) {
              BitmapFont.decodeBuffer = new int[14336];
            }
            final int currentPalette = this.paletteIndex;
            this.paletteIndex = i;
            BitmapFont.collectGarbage();
            Runtime.getRuntime().freeMemory();
            for (int glyph = 0; glyph <= lastGlyph; ++glyph) {
              final int width = this.glyphWidths[glyph] & 0xFF;
              final int height = this.glyphHeights[glyph] & 0xFF;
              final int[] pixels;
              if (width > 0 && height > 0 && (pixels = this.decodePixels(glyph)) != null) {
                boolean translucent = false;
                final int area = width * height;
                for (int k = 0; k < area; ++k) {
                  if ((pixels[k] & 0xFF000000) != 0xFF000000) {
                    translucent = true;
                    break;
                  }
                }
                this.glyphImages[i * this.glyphCount + glyph] = Image.createRGBImage(pixels, width, height, translucent);
              }
            }
            BitmapFont.collectGarbage();
            this.paletteIndex = currentPalette;
            BitmapFont.collectGarbage();
          }
          BitmapFont.collectGarbage();
        }
        bit <<= 1;
      }
      this.pixelData = null;
      this.pixelOffsets = null;
      BitmapFont.collectGarbage();
    }
    else {
      this.storeSize = 120;
      this.imageStore = new int[120];
      this.glyphImages = new Image[this.paletteCount * this.glyphCount];
    }
    BitmapFont.collectGarbage();
  }

  final void initCache(final int mask, final boolean flag, final int mode) {
    BitmapFont.collectGarbage();
    this.storeSize = 5;
    this.imageStore = new int[5];
    this.glyphImages = new Image[this.paletteCount * this.glyphCount];
    BitmapFont.collectGarbage();
  }

  final int getFrameDelay(final int sequence, final int frame) {
    return this.frameTable[(this.sequenceStarts[sequence] + frame) * 5 + 1] & 0xFF;
  }

  final int getSequenceLength(final int sequence) {
    return this.sequenceLengths[sequence] & 0xFF;
  }

  final int getFrameX(final int frame) {
    return this.frameBounds[(frame << 2) + 2] & 0xFF;
  }

  final int getFrameY(final int frame) {
    return this.frameBounds[(frame << 2) + 3] & 0xFF;
  }

  final void setSequence(final int seqIndex, final boolean loop) {
    final int slot = 0;
    final int startFrame = 0;
    this.animSequence[slot] = seqIndex;
    this.animIndex[slot] = startFrame;
    this.animTick[slot] = 0;
    this.animLoop[slot] = loop;
  }

  final int getCurrentSequence() {
    final int slot = 0;
    return this.animSequence[slot];
  }

  final int drawAnimated(final Graphics g, final int destX, final int destY, final int flags, final int pivotX, final int pivotY) {
    return this.drawFrame(g, 0, destX, destY, flags, pivotX, pivotY, true);
  }

  final int drawFrame(final Graphics g, final int fontIndex, final int destX, final int destY, final int flags, final int pivotX, final int pivotY, final boolean tick) {
    final int frameBase = (this.sequenceStarts[this.animSequence[fontIndex]] + this.animIndex[fontIndex]) * 5;
    final int module = this.frameTable[frameBase] & 0xFF;
    int offsetX;
    if ((flags & 0x1) != 0x0) {
    	offsetX = pivotX + this.frameTable[frameBase + 2];
    }
    else {
    	offsetX = pivotX - this.frameTable[frameBase + 2];
    }
    int offsetY;
    if ((flags & 0x2) != 0x0) {
    	offsetY = pivotY + this.frameTable[frameBase + 3];
    }
    else {
    	offsetY = pivotY - this.frameTable[frameBase + 3];
    }
    this.drawGlyphs(g, module, destX - offsetX, destY - offsetY, flags ^ (this.frameTable[frameBase + 4] & 0xF), offsetX, offsetY);
    if (tick && ++this.animTick[fontIndex] >= (this.frameTable[frameBase + 1] & 0xFF)) {
      if (++this.animIndex[fontIndex] >= (this.sequenceLengths[this.animSequence[fontIndex]] & 0xFF)) {
        if (this.animLoop[fontIndex]) {
          this.animTick[fontIndex] = 0;
          this.animIndex[fontIndex] = 0;
        }
        else {
          --this.animIndex[fontIndex];
        }
      }
      else {
        this.animTick[fontIndex] = 0;
      }
    }
    return this.animIndex[fontIndex];
  }

  final boolean isLastFrame() {
    final int slot = 0;
    final int frameBase = (this.sequenceStarts[this.animSequence[slot]] + this.animIndex[slot]) * 5;
    return !this.animLoop[slot] && this.animIndex[slot] + 1 == (this.sequenceLengths[this.animSequence[slot]] & 0xFF) && this.animTick[slot] >= (this.frameTable[frameBase + 1] & 0xFF);
  }

  final void drawFlipped(final Graphics g, final int sequence, final int frame, final int x, final int y, final int flags, final int pivotX, final int pivotY) {
    final int frameBase = (this.sequenceStarts[sequence] + frame) * 5;
    final int module = this.frameTable[frameBase] & 0xFF;
    final int offsetX = 0 - this.frameTable[frameBase + 2];
    final int offsetY = 0 - this.frameTable[frameBase + 3];
    this.drawGlyphs(g, module, x - offsetX, y - offsetY, 0 ^ (this.frameTable[frameBase + 4] & 0xF), offsetX, offsetY);
  }

  final void drawGlyphs(final Graphics g, final int module, final int x, final int y, final int flags, final int pivotX, final int pivotY) {
    for (int iterations = this.glyphFrameCounts[module] & 0xFF, part = 0; part < iterations; part++)
    {
      this.drawGlyph(g, module, part, x, y, flags, pivotX, pivotY);
    }
  }

  final void drawGlyph(final Graphics g, final int module, final int part, final int x, final int y, final int flags, final int pivotX, final int pivotY) {
    final int metricsIndex = this.charMap[module] + part << 2;
    final int attributes = this.frameOffsets[metricsIndex + 3] & 0xFF;
    final int glyph = this.frameOffsets[metricsIndex] & 0xFF;
    int destX = 0;
    if ((flags & 0x1) != 0x0) {
      destX = x - this.frameOffsets[metricsIndex + 1];
    }
    else {
      destX = x + this.frameOffsets[metricsIndex + 1];
    }
    int destY = 0;
    if ((flags & 0x2) != 0x0) {
      destY = y - this.frameOffsets[metricsIndex + 2];
    }
    else {
      destY = y + this.frameOffsets[metricsIndex + 2];
    }
    // bit 0x10 references a nested module instead of a glyph
    if ((attributes & 0x10) != 0x0) {
      this.drawGlyphs(g, glyph, destX, destY, flags ^ (attributes & 0xF), pivotX, pivotY);
      return;
    }
    if ((flags & 0x1) != 0x0) {
      destX -= (this.glyphWidths[glyph] & 0xFF);
    }
    if ((flags & 0x2) != 0x0) {
      destY -= (this.glyphHeights[glyph] & 0xFF);
    }
    final int flip = flags ^ (attributes & 0xF);
    final int width = this.glyphWidths[glyph] & 0xFF;
    final int height = this.glyphHeights[glyph] & 0xFF;
    if (width > 0 && height > 0) {
      Image image = null;
      if (this.glyphImages == null) {
        this.glyphImages = new Image[this.paletteCount * this.glyphCount];
      }
      if (this.glyphImages != null) {
        image = this.glyphImages[this.paletteIndex * this.glyphCount + glyph];
      }
      if (image == null) {
        if (GameCanvas.flags[GameCanvas.flagIndex] != 0x0) {
          this.glyphImages[this.paletteIndex * this.glyphCount + glyph] = image = Image.createRGBImage(this.decodePixels(glyph), width, height, this.hasTransparency);
        }
        else {
          final int slot = this.paletteIndex * this.glyphCount + glyph;
          // ring buffer of cached images: evict the oldest entry
          if (this.imageStore[this.storeOffset] > 0) {
            this.glyphImages[this.imageStore[this.storeOffset] - 1] = null;
          }
          this.imageStore[this.storeOffset] = slot + 1;
          this.storeOffset = (this.storeOffset + 1) % this.storeSize;
          final int[] pixels;
          if ((pixels = this.decodePixels(glyph)) == null) {
            return;
          }
          image = Image.createRGBImage(pixels, width, height, this.hasTransparency);
          this.glyphImages[slot] = image;
        }
      }
      try {
        if ((flip & 0x1) != 0x0) {
          if ((flip & 0x2) != 0x0) {
            if ((flip & 0x4) != 0x0) {
              g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_ROT270, destX, destY, 0);
              return;
            }
            g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_ROT180, destX, destY, 0);
            return;
          }
          else {
            if ((flip & 0x4) != 0x0) {
              g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT90, destX, destY, 0);
              return;
            }
            g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR, destX, destY, 0);
            return;
          }
        }
        else if ((flip & 0x2) != 0x0) {
          if ((flip & 0x4) != 0x0) {
            g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT270, destX, destY, 0);
            return;
          }
          g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT180, destX, destY, 0);
          return;
        }
        else {
          if ((flip & 0x4) != 0x0) {
            g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_ROT90, destX, destY, 0);
            return;
          }
          g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_NONE, destX, destY, 0);
          return;
        }
      }
      catch (Exception ex) {
        return;
      }
    }
  }

  private int[] decodePixels(final int glyph) {
    if (this.pixelData != null && this.pixelOffsets != null) {
      final int width = this.glyphWidths[glyph] & 0xFF;
      final int height = this.glyphHeights[glyph] & 0xFF;
      if (BitmapFont.decodeBuffer == null) {
        BitmapFont.decodeBuffer = new int[14336];
      }
      int[] decoded = BitmapFont.decodeBuffer;
      final int[] palette;
      if ((palette = this.palettes[this.paletteIndex]) == null) {
        return null;
      }
      final byte[] source = this.pixelData;
      int index = this.pixelOffsets[glyph] & 0xFFFF;
      int pos = 0;
      final int total = width * height;
      if (this.paletteFormat == 25840) {
        // color index in the low bits, repeat count in the high bits
        while (pos < total) {
          final int bits = source[index++] & 0xFF;
          final int color = palette[bits & this.bitMask];
          int repeat = bits >> this.bitShift;
          while (repeat-- >= 0) {
            decoded[pos++] = color;
          }
        }
      }
      else if (this.paletteFormat == 10225) {
        // run-length: bytes above 127 start a run of one color
        while (pos < total) {
          int runLen = source[index++] & 0xFF;
          if (runLen > 127) {
            final int color = palette[source[index++] & 0xFF];
            runLen -= 128;
            while (runLen-- > 0) {
              decoded[pos++] = color;
            }
          }
          else {
            decoded[pos++] = palette[runLen];
          }
        }
      }
      else if (this.paletteFormat == 22258) {
        // run-length: bytes above 127 start a literal run, others repeat one color
        while (pos < total) {
          int runLen = source[index++] & 0xFF;
          if (runLen > 127) {
            runLen -= 128;
            while (runLen-- > 0) {
              decoded[pos++] = palette[source[index++] & 0xFF];
            }
          }
          else {
            final int color = palette[source[index++] & 0xFF];
            while (runLen-- > 0) {
              decoded[pos++] = color;
            }
          }
        }
      }
      else if (this.paletteFormat == 5632) {
        // 4 bits per pixel
        while (pos < total) {
          decoded[pos++] = palette[source[index] >> 4 & 0xF];
          decoded[pos++] = palette[source[index] & 0xF];
          ++index;
        }
      }
      else if (this.paletteFormat == 1024) {
        // 2 bits per pixel
        while (pos < total) {
          decoded[pos++] = palette[source[index] >> 6 & 0x3];
          decoded[pos++] = palette[source[index] >> 4 & 0x3];
          decoded[pos++] = palette[source[index] >> 2 & 0x3];
          decoded[pos++] = palette[source[index] & 0x3];
          ++index;
        }
      }
      else if (this.paletteFormat == 512) {
        // 1 bit per pixel
        while (pos < total) {
          decoded[pos++] = palette[source[index] >> 7 & 0x1];
          decoded[pos++] = palette[source[index] >> 6 & 0x1];
          decoded[pos++] = palette[source[index] >> 5 & 0x1];
          decoded[pos++] = palette[source[index] >> 4 & 0x1];
          decoded[pos++] = palette[source[index] >> 3 & 0x1];
          decoded[pos++] = palette[source[index] >> 2 & 0x1];
          decoded[pos++] = palette[source[index] >> 1 & 0x1];
          decoded[pos++] = palette[source[index] & 0x1];
          ++index;
        }
      }
      else if (this.paletteFormat == 22018) {
        // 8 bits per pixel
        while (pos < total) {
          decoded[pos++] = palette[source[index++] & 0xFF];
        }
      }
      return decoded;
    }
    return null;
  }

  final void setPaletteIndex(final int paletteIndex) {
    this.paletteIndex = paletteIndex;
  }

  final int getPaletteIndex() {
    return this.paletteIndex;
  }

  final int getFontHeight() {
    return this.glyphHeights[0] & 0xFF;
  }

  /**
   * Makes palette index usable: a missing palette is taken from palette 0, and the image table
   * grows to hold the new palette's glyphs.
   */
  final void addPalette(final int index) {
    if (this.palettes[index] == null) {
      this.palettes[index] = this.palettes[0];
    }
    if (index >= this.paletteCount) {
      this.paletteCount = index + 1;
      if (this.glyphImages != null) {
        final Image[] images = new Image[this.paletteCount * this.glyphCount];
        System.arraycopy(this.glyphImages, 0, images, 0, this.glyphImages.length);
        this.glyphImages = images;
      }
    }
  }

  final int getLineSpacing() {
    return this.lineSpacing;
  }

  final void setLineSpacing(final int lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  final void measureText(final String s) {
    BitmapFont.textWidth = 0;
    BitmapFont.textHeight = (this.glyphHeights[0] & 0xFF);
    int lineWidth = 0;
    final int startPalette = this.paletteIndex;
    final int start = (BitmapFont.clipStart >= 0) ? BitmapFont.clipStart : 0;
    final int end = (BitmapFont.clipEnd >= 0) ? BitmapFont.clipEnd : s.length();
    for (int idx = start; idx < end; ++idx) {
      int ch;
      if ((ch = s.charAt(idx)) == 32) {
        lineWidth += (0 + (this.glyphWidths[0] & 0xFF) + this.frameOffsets[1]);
      }
      else if (ch == 124) {
        if (lineWidth > BitmapFont.textWidth) {
          BitmapFont.textWidth = lineWidth;
        }
        lineWidth = 0;
        this.paletteIndex = startPalette;
        BitmapFont.textHeight += this.lineSpacing + (this.glyphHeights[0] & 0xFF);
      }
      else if (ch == 94) {
        ++idx;
        this.paletteIndex = (Character.isDigit(s.charAt(idx)) ? (s.charAt(idx) - '0') : (s.charAt(idx) - 'a' + 10));
      }
      else {
        if (ch == 123) {
          ch = 95;
        }
        else if (1025 <= ch && ch <= 1071) {
          if (ch == 1041) {
            ch = 157;
          }
          if (ch == 1043) {
            ch = 158;
          }
          if (ch == 1044) {
            ch = 159;
          }
          if (ch == 1046) {
            ch = 160;
          }
          if (ch == 1047) {
            ch = 161;
          }
          if (ch == 1051) {
            ch = 162;
          }
          if (ch == 1055) {
            ch = 163;
          }
          if (ch == 1060) {
            ch = 164;
          }
          if (ch == 1062) {
            ch = 165;
          }
          if (ch == 1063) {
            ch = 166;
          }
          if (ch == 1064) {
            ch = 167;
          }
          if (ch == 1065) {
            ch = 168;
          }
          if (ch == 1066) {
            ch = 169;
          }
          if (ch == 1070) {
            ch = 170;
          }
          if (ch == 1067) {
            ch = 171;
          }
          if (ch == 1069) {
            ch = 172;
          }
          if (ch == 1049) {
            ch = 173;
          }
          if (ch == 1048) {
            ch = 174;
          }
          if (ch == 1071) {
            ch = 175;
          }
          if (ch == 1068) {
            ch = 176;
          }
          if (ch == 1040) {
            ch = 177;
          }
          if (ch == 1042) {
            ch = 178;
          }
          if (ch == 1057) {
            ch = 179;
          }
          if (ch == 1053) {
            ch = 180;
          }
          if (ch == 1052) {
            ch = 181;
          }
          if (ch == 1054) {
            ch = 182;
          }
          if (ch == 1056) {
            ch = 183;
          }
          if (ch == 1058) {
            ch = 184;
          }
          if (ch == 1061) {
            ch = 185;
          }
          if (ch == 1059) {
            ch = 186;
          }
          if (ch == 1025) {
            ch = 187;
          }
          if (ch == 1045) {
            ch = 188;
          }
          if (ch == 1050) {
            ch = 189;
          }
        }
        else if (ch == 161) {
          ch = 63;
        }
        else if (ch == 220 || ch == 252) {
          ch = 94;
        }
        else if (ch == 95) {
          ch = 156;
        }
        else if (ch == 191) {
          ch = 154;
        }
        else if (ch == 41) {
          ch = 152;
        }
        else if (ch == 223) {
          ch = 153;
        }
        else if (ch >= 191) {
          if (ch >= 224) {
            ch -= 32;
          }
          ch = ch - 191 + 64;
        }
        else if (ch == 186) {
          ch = 96;
        }
        else if (ch == 95) {
          ch = 125;
        }
        else if (ch == 161) {
          ch = 63;
        }
        else if (ch >= 97) {
          if (!this.compact) {
            ch = ch - 97 + 33;
          }
        }
        else if (ch > 32) {
          ch -= 32;
        }
        final int glyph = this.frameOffsets[this.charMap[ch] << 2] & 0xFF;
        lineWidth += (0 + (this.glyphWidths[glyph] & 0xFF) - this.frameOffsets[(this.charMap[ch] << 2) + 1]);
        lineWidth += this.frameOffsets[1];
      }
    }
    if (lineWidth > BitmapFont.textWidth) {
      BitmapFont.textWidth = lineWidth;
    }
    if (BitmapFont.textWidth > 0) {
      BitmapFont.textWidth -= this.frameOffsets[1];
    }
    this.paletteIndex = startPalette;
  }

  final void drawNumber(final Graphics g, int value, int x, int y, int anchor) {
    int negative = 0;
    if (value < 0) {
      value = -value;
      negative = 1;
    }
    y -= this.frameOffsets[2];
    int remaining = value;
    BitmapFont.textWidth = 0;
    BitmapFont.textHeight = (this.glyphHeights[0] & 0xFF);
    int width = 0;
    if (remaining < 0) {
      remaining = -remaining;
      final int minusGlyph = this.frameOffsets[52] & 0xFF;
      width += (0 + (this.glyphWidths[minusGlyph] & 0xFF) - this.frameOffsets[53] + this.frameOffsets[1]);
    }
    while (remaining >= 0) {
      final int digit = remaining % 10 + 48 - 32;
      remaining /= 10;
      final int glyph = this.frameOffsets[digit << 2] & 0xFF;
      width += (0 + (this.glyphWidths[glyph] & 0xFF) - this.frameOffsets[(digit << 2) + 1] + this.frameOffsets[1]);
      if (remaining == 0) {
        break;
      }
    }
    if (width > BitmapFont.textWidth) {
      BitmapFont.textWidth = width;
    }
    if (BitmapFont.textWidth > 0) {
      BitmapFont.textWidth -= this.frameOffsets[1];
    }
    if ((anchor & (Graphics.HCENTER | Graphics.VCENTER | Graphics.RIGHT | Graphics.BOTTOM)) != 0x0) {
      if ((anchor & Graphics.RIGHT) != 0x0) {
        x -= BitmapFont.textWidth;
      }
      else if ((anchor & Graphics.HCENTER) != 0x0) {
        x -= BitmapFont.textWidth >> 1;
      }
      if ((anchor & Graphics.BOTTOM) != 0x0) {
        y -= BitmapFont.textHeight;
      }
      else if ((anchor & Graphics.VCENTER) != 0x0) {
        y -= BitmapFont.textHeight >> 1;
      }
    }
    // digits are drawn right to left
    int drawX = x + BitmapFont.textWidth;
    int digits = value;
    final int drawY = y;
    while (digits >= 0) {
      final int digit = digits % 10 + 48 - 32;
      digits /= 10;
      final int glyph = this.frameOffsets[digit << 2] & 0xFF;
      drawX -= (0 + (this.glyphWidths[glyph] & 0xFF) - this.frameOffsets[(digit << 2) + 1] + this.frameOffsets[1]);
      this.drawGlyph(g, 0, digit, drawX, drawY, 0, 0, 0);
      if (digits == 0) {
        break;
      }
    }
    if (negative != 0) {
      final int minusGlyph = this.frameOffsets[52] & 0xFF;
      this.drawGlyph(g, 0, 13, drawX - (0 + (this.glyphWidths[minusGlyph] & 0xFF) - this.frameOffsets[53] + this.frameOffsets[1]), drawY, 0, 0, 0);
    }
  }

  final void drawStringCentered(final Graphics g, final String s, int x, int y, final int currentPalette, final int flags) {
    y -= this.frameOffsets[2];
    this.measureText(s);
    final int lineStartX = x - (BitmapFont.textWidth >> 1);
    final int startY = y - (BitmapFont.textHeight >> 1);
    int drawX = lineStartX;
    int drawY = startY;
    final int startPalette = this.paletteIndex;
    final int start = ((BitmapFont.clipStart >= 0) ? BitmapFont.clipStart : 0);
    final int end = ((BitmapFont.clipEnd >= 0) ? BitmapFont.clipEnd : s.length());
    for (int idx = start; idx < end; ++idx) {
      int charValue = s.charAt(idx);
      if (charValue == 32) {
        drawX += (0 + (this.glyphWidths[0] & 0xFF) + this.frameOffsets[1]);
      }
      else if (charValue == 124) {
        drawX = lineStartX;
        drawY += this.lineSpacing + (this.glyphHeights[0] & 0xFF);
        this.paletteIndex = startPalette;
      }
      else if (charValue == 94) {
        ++idx;
        this.paletteIndex = (Character.isDigit(s.charAt(idx)) ? (s.charAt(idx) - '0') : (s.charAt(idx) - 'a' + 10));
      }
      else {
        charValue = this.mapChar(charValue);
        final int arrayOffset = this.frameOffsets[this.charMap[charValue] << 2] & 0xFF;
        final int charWidth = this.frameOffsets[this.charMap[charValue] << 2] & 0xFF;
        if (flags == 1) {
          this.drawGlyph(g, charValue, 0, drawX + (this.glyphWidths[charWidth] & 0xFF), drawY, flags, 0, 0);
        }
        else {
          this.drawGlyph(g, charValue, 0, drawX, drawY, flags, 0, 0);
        }
        drawX += (0 + (this.glyphWidths[arrayOffset] & 0xFF) - this.frameOffsets[(this.charMap[charValue] << 2) + 1] + this.frameOffsets[1]);
      }
    }
    this.paletteIndex = startPalette;
  }

  /**
   * The glyph index that drawString and drawStringCentered draw for a character.
   */
  private int mapChar(int charValue) {
    if (charValue == 123) {
      charValue = 95;
    }
    else if (1025 <= charValue && charValue <= 1071) {
      if (charValue == 1041) {
        charValue = 157;
      }
      if (charValue == 1043) {
        charValue = 158;
      }
      if (charValue == 1044) {
        charValue = 159;
      }
      if (charValue == 1046) {
        charValue = 160;
      }
      if (charValue == 1047) {
        charValue = 161;
      }
      if (charValue == 1051) {
        charValue = 162;
      }
      if (charValue == 1055) {
        charValue = 163;
      }
      if (charValue == 1060) {
        charValue = 164;
      }
      if (charValue == 1062) {
        charValue = 165;
      }
      if (charValue == 1063) {
        charValue = 166;
      }
      if (charValue == 1064) {
        charValue = 167;
      }
      if (charValue == 1065) {
        charValue = 168;
      }
      if (charValue == 1066) {
        charValue = 169;
      }
      if (charValue == 1070) {
        charValue = 170;
      }
      if (charValue == 1067) {
        charValue = 171;
      }
      if (charValue == 1069) {
        charValue = 172;
      }
      if (charValue == 1049) {
        charValue = 173;
      }
      if (charValue == 1048) {
        charValue = 174;
      }
      if (charValue == 1071) {
        charValue = 175;
      }
      if (charValue == 1068) {
        charValue = 176;
      }
      if (charValue == 1040) {
        charValue = 177;
      }
      if (charValue == 1042) {
        charValue = 178;
      }
      if (charValue == 1057) {
        charValue = 179;
      }
      if (charValue == 1053) {
        charValue = 180;
      }
      if (charValue == 1052) {
        charValue = 181;
      }
      if (charValue == 1054) {
        charValue = 182;
      }
      if (charValue == 1056) {
        charValue = 183;
      }
      if (charValue == 1058) {
        charValue = 184;
      }
      if (charValue == 1061) {
        charValue = 185;
      }
      if (charValue == 1059) {
        charValue = 186;
      }
      if (charValue == 1025) {
        charValue = 187;
      }
      if (charValue == 1045) {
        charValue = 188;
      }
      if (charValue == 1050) {
        charValue = 189;
      }
    }
    else if (charValue == 161) {
      charValue = 63;
    }
    else if (charValue == 220 || charValue == 252) {
      charValue = 94;
    }
    else if (charValue == 95) {
      charValue = 156;
    }
    else if (charValue == 191) {
      charValue = 154;
    }
    else if (charValue == 41) {
      charValue = 152;
    }
    else if (charValue == 223) {
      charValue = 153;
    }
    else if (charValue >= 191) {
      if (charValue >= 224) {
        charValue -= 32;
      }
      charValue = charValue - 191 + 64;
    }
    else if (charValue == 186) {
      charValue = 96;
    }
    else if (charValue == 161) {
      charValue = 63;
    }
    else if (charValue >= 97) {
      if (!this.compact) {
        charValue = charValue - 97 + 33;
      }
    }
    else if (charValue > 32) {
      charValue -= 32;
    }
    return charValue;
  }

  final void drawString(final Graphics g, final String s, int x, int y, final int anchor) {
    y -= this.frameOffsets[2];
    if ((anchor & (Graphics.HCENTER | Graphics.VCENTER | Graphics.RIGHT | Graphics.BOTTOM)) != 0x0) {
      this.measureText(s);
      if ((anchor & Graphics.RIGHT) != 0x0) {
        x -= BitmapFont.textWidth;
      }
      else if ((anchor & Graphics.HCENTER) != 0x0) {
        x -= BitmapFont.textWidth >> 1;
      }
      if ((anchor & Graphics.BOTTOM) != 0x0) {
        y -= BitmapFont.textHeight;
      }
      else if ((anchor & Graphics.VCENTER) != 0x0) {
        y -= BitmapFont.textHeight >> 1;
      }
    }
    int drawX = x;
    int drawY = y;
    final int startPalette = this.paletteIndex;
    final int start = ((BitmapFont.clipStart >= 0) ? BitmapFont.clipStart : 0);
    final int end = ((BitmapFont.clipEnd >= 0) ? BitmapFont.clipEnd : s.length());
    int charWidth;
    for (int idx = start; idx < end; ++idx) {
      int charValue = s.charAt(idx);
      if (charValue == 32) {
        drawX += (0 + (this.glyphWidths[0] & 0xFF) + this.frameOffsets[1]);
      }
      else if (charValue == 124) {
        drawX = x;
        drawY += this.lineSpacing + (this.glyphHeights[0] & 0xFF);
        this.savedPalette = this.paletteIndex;
      }
      else if (charValue == 94) {
        ++idx;
        this.paletteIndex = (Character.isDigit(s.charAt(idx)) ? (s.charAt(idx) - '0') : (s.charAt(idx) - 'a' + 10));
      }
      else {
        charValue = this.mapChar(charValue);
        charWidth = this.frameOffsets[this.charMap[charValue] << 2] & 0xFF;
        this.drawGlyph(g, charValue, 0, drawX, drawY, 0, 0, 0);
        drawX += (0 + (this.glyphWidths[charWidth] & 0xFF) - this.frameOffsets[(this.charMap[charValue] << 2) + 1] + this.frameOffsets[1]);
      }
    }
    if (end < 0 || end >= s.length() || (s.charAt(end) & 0xFF) == 124) {
      this.paletteIndex = startPalette;
    }
  }

  final int layoutTextWidth(final Graphics g, final String s, final int x, final int y, final int width, final int height, final int scroll, final boolean scrollable) {
    final int anchor = Graphics.HCENTER | Graphics.TOP;
    return this.layoutText(g, s, x, y, width, height, scroll, scrollable, anchor);
  }

  final int layoutText(final Graphics g, final String s, final int x, int y, final int width, final int height, final int scroll, final boolean scrollable, final int anchor) {
    final int maxWidth = width;
    int line = 0;
    final int length = s.length();
    final int[] breaks = BitmapFont.stringIndices;
    int lineWidth = 0;
    int widthAtSpace = 0;
    // split the text into lines that fit the given width
    for (int idx = 0; idx < length; ++idx) {
      int ch;
      if ((ch = s.charAt(idx)) == 32) {
        widthAtSpace = lineWidth;
        breaks[line] = idx;
        lineWidth += (0 + (this.glyphWidths[0] & 0xFF) + this.frameOffsets[1]);
      }
      else if (ch == 124) {
        lineWidth = 0;
        widthAtSpace = 0;
        breaks[line++] = idx;
      }
      else if (ch == 94) {
        ++idx;
      }
      else {
        if (ch == 123) {
          ch = 95;
        }
        else if (1025 <= ch && ch <= 1071) {
          if (ch == 1041) {
            ch = 157;
          }
          if (ch == 1043) {
            ch = 158;
          }
          if (ch == 1044) {
            ch = 159;
          }
          if (ch == 1046) {
            ch = 160;
          }
          if (ch == 1047) {
            ch = 161;
          }
          if (ch == 1051) {
            ch = 162;
          }
          if (ch == 1055) {
            ch = 163;
          }
          if (ch == 1060) {
            ch = 164;
          }
          if (ch == 1062) {
            ch = 165;
          }
          if (ch == 1063) {
            ch = 166;
          }
          if (ch == 1064) {
            ch = 167;
          }
          if (ch == 1065) {
            ch = 168;
          }
          if (ch == 1066) {
            ch = 169;
          }
          if (ch == 1070) {
            ch = 170;
          }
          if (ch == 1067) {
            ch = 171;
          }
          if (ch == 1069) {
            ch = 172;
          }
          if (ch == 1049) {
            ch = 173;
          }
          if (ch == 1048) {
            ch = 174;
          }
          if (ch == 1071) {
            ch = 175;
          }
          if (ch == 1068) {
            ch = 176;
          }
          if (ch == 1040) {
            ch = 177;
          }
          if (ch == 1042) {
            ch = 178;
          }
          if (ch == 1057) {
            ch = 179;
          }
          if (ch == 1053) {
            ch = 180;
          }
          if (ch == 1052) {
            ch = 181;
          }
          if (ch == 1054) {
            ch = 182;
          }
          if (ch == 1056) {
            ch = 183;
          }
          if (ch == 1058) {
            ch = 184;
          }
          if (ch == 1061) {
            ch = 185;
          }
          if (ch == 1059) {
            ch = 186;
          }
          if (ch == 1025) {
            ch = 187;
          }
          if (ch == 1045) {
            ch = 188;
          }
          if (ch == 1050) {
            ch = 189;
          }
        }
        else if (ch == 161) {
          ch = 63;
        }
        else if (ch == 220 || ch == 252) {
          ch = 94;
        }
        else if (ch == 95) {
          ch = 156;
        }
        else if (ch == 191) {
          ch = 154;
        }
        else if (ch == 41) {
          ch = 152;
        }
        else if (ch == 223) {
          ch = 153;
        }
        else if (ch >= 191) {
          if (ch >= 224) {
            ch -= 32;
          }
          ch = ch - 191 + 64;
        }
        else if (ch == 186) {
          ch = 96;
        }
        else if (ch == 161) {
          ch = 63;
        }
        else if (ch >= 97) {
          ch = ch - 97 + 33;
        }
        else if (ch > 32) {
          ch -= 32;
        }
        final int glyph = this.frameOffsets[this.charMap[ch] << 2] & 0xFF;
        lineWidth += (0 + (this.glyphWidths[glyph] & 0xFF) - this.frameOffsets[(this.charMap[ch] << 2) + 1] + this.frameOffsets[1]);
        if (lineWidth > maxWidth && widthAtSpace != 0) {
          lineWidth = lineWidth - widthAtSpace - this.frameOffsets[1];
          widthAtSpace = 0;
          ++line;
        }
      }
    }
    breaks[line++] = length;
    BitmapFont.lineCount = line;
    int margin;
    if (scrollable) {
      margin = 50;
    }
    else {
      margin = 0;
    }
    int left;
    int top;
    if ((anchor & Graphics.HCENTER) > 0) {
      left = x - (width >> 1);
      top = y - (height >> 1);
    }
    else if ((anchor & Graphics.RIGHT) > 0) {
      left = x - width;
      top = y;
    }
    else {
      left = x;
      top = y;
    }
    final int lines = BitmapFont.lineCount;
    final int[] lineEnds = BitmapFont.stringIndices;
    final int clipX = g.getClipX();
    final int clipY = g.getClipY();
    final int clipWidth = g.getClipWidth();
    final int clipHeight = g.getClipHeight();
    g.setClip(left, top - 4, width, height + 5);
    final int lineHeight = this.lineSpacing + (this.glyphHeights[0] & 0xFF);
    final int totalHeight = lineHeight * lines - this.lineSpacing;
    if ((anchor & Graphics.HCENTER) > 0) {
      if (totalHeight >= height) {
        y -= height >> 1;
      }
      else {
        y -= totalHeight >> 1;
      }
    }
    if (totalHeight >= height && scroll >= margin) {
      y -= scroll - margin;
    }
    // skip the lines above the visible area
    int lineIndex = (top - lineHeight - y) / lineHeight;
    if (lineIndex < 0) {
      lineIndex = 0;
    }
    int lineY = y + lineIndex * lineHeight;
    this.savedPalette = this.paletteIndex;
    for (; lineIndex < lines; ++lineIndex) {
      BitmapFont.clipStart = ((lineIndex > 0) ? (lineEnds[lineIndex - 1] + 1) : 0);
      BitmapFont.clipEnd = lineEnds[lineIndex];
      if (lineY >= top - lineHeight && lineY < top + height) {
        if (lineIndex > 0 && s.charAt(lineEnds[lineIndex - 1]) == '|') {
          this.paletteIndex = this.savedPalette;
        }
        int ch;
        // find the last palette switch before this line
        for (int back = BitmapFont.clipStart; back >= 0 && back < s.length() && (ch = (s.charAt(back) & 0xFF)) != 124; --back) {
          if (ch == 94) {
            this.paletteIndex = (Character.isDigit(s.charAt(back + 1)) ? (s.charAt(back + 1) - '0') : (s.charAt(back + 1) - 'a' + 10));
            break;
          }
        }
        this.drawString(g, s, x, lineY, anchor);
      }
      if ((lineY += lineHeight) >= top + height) {
        break;
      }
    }
    this.paletteIndex = this.savedPalette;
    BitmapFont.clipStart = -1;
    BitmapFont.clipEnd = -1;
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    if (!scrollable) {
      return totalHeight - scroll;
    }
    if (totalHeight >= height && scroll >= margin) {
      return totalHeight - scroll + (margin << 1);
    }
    return totalHeight - height;
  }

  static void collectGarbage() {
    final long memStart = Runtime.getRuntime().freeMemory();
    System.gc();
    for (int i = 0; i < 10; ++i) {
      Thread.yield();
      if (Runtime.getRuntime().freeMemory() < memStart) {
        break;
      }
    }
  }
  
}
