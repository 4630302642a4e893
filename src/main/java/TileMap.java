/*
 * Loads one room of a tile map, draws it through a scrolling offscreen buffer, answers collision
 * queries and draws an overview map of visited rooms. attach must run first, then loadResources
 * once to read per-world room and exit data and create the buffer. loadLevel calls loadBlock to
 * read the screen record, tile sprites and collision library, then parses the room's exits into
 * objects. Each frame setScroll and updateScroll move the camera and render repaints only the
 * buffer edges that scrolling uncovered. findGround, distanceDown, distanceUp and tileValueAt all
 * read collision bytes through tileAt, and tryInteract and drawOverviewMap share the visited
 * bitset and worldData.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileMap {
   private GameScreen bind;
   private SorrowMIDlet midlet;
   private SceneManager player;
   /**
    * Set at the end of loadBlock and cleared by unloadTiles; render does nothing while it is
    * false, and unloadTiles only releases sprites when it is true.
    */
   boolean loaded;
   /**
    * Scene keys that clear usableTile in loadBlock, checked only in worlds 0 and 9; the key is the
    * scene id, plus 64 when the scene group is 9.
    */
   private static byte[] blockedTypes = {0, 2, 3, 9, 12, 64, 65, 82, 87};
   /**
    * Image handle returned by loadPngImage in loadBlock and given back through releaseImage in
    * unloadTiles.
    */
   int blockImage;
   /**
    * Bits set by updateScroll from the last frame's movement: 1 when scrollX fell, 2 when it rose,
    * 4 when scrollY fell, 8 when it rose. Unless a full redraw is flagged, render repaints only
    * the buffer edges these bits name.
    */
   private int scrollDirection;
   // Bit set for each world whose data is not loaded
   private short removedWorlds;
   byte[] flags;
   /**
    * Divisor for the completion figure in loadLevel; loadResources ends by fixing it at 69.
    */
   private int totalWeight;
   /**
    * Offset of the current room's record in worldData[currentWorld], set by loadBlock; loadLevel
    * and tryInteract both start reading exits five bytes past it.
    */
   private int dataOffset = 0;
   private int currentWorld = 0;
   /**
    * One bit per flat level index from flatIndex, in word index>>5 at bit index&31; ten ints hold
    * 320 bits, enough for the 290 indices the loops scan.
    */
   int[] visited;
   /**
    * Four ints per exit of the current room: page column, page row, type and sub value. loadLevel
    * fills it and tryInteract and hasExitAt search it, so 32 ints hold eight exits.
    */
   private int[] objects;
   /**
    * Number of exits parsed into objects, from the high nibble of the room header's fifth byte.
    */
   private int objectCount;
   /**
    * Level count per world, eleven worlds in all. The running sums give each level's flat index,
    * which flatIndex and decodeLevelId use, so changing one entry moves every later world's
    * indices.
    */
   private static byte[] worldLevelCounts = {45, 17, 22, 29, 22, 15, 35, 56, 23, 26, 11};
   /**
    * Filled in loadBlock with a (key, offset) pair for each record of the current screen file, the
    * key holding the group in its low 16 bits and the scene id in its high 16, followed by one
    * extra offset equal to the file length.
    */
   private int[] blockIndex = new int[114];
   /**
    * Block set whose screen file is indexed in blockIndex; -1 matches no set, so the first
    * loadBlock always builds the index.
    */
   private int lastLevel = -1;
   /**
    * Completion per mille split for display: 333 gives 33 here and 3 in completionOnes.
    */
   byte completionTens;
   byte completionOnes;
   /**
    * Packed scene word per level: bits 10 to 15 give the block set, bits 6 to 9 the scene group
    * and bits 0 to 5 the scene id. World 0 looks up its flat index, every other world uses level
    * plus 45. A word built as (3<<10)|(2<<6)|5 yields block set 3, group 2, scene 5.
    */
   private static short[] sceneTable = {0, 16385, 2, 3, 16388, 5, 3, 16388, 21, 9, 3, 41, 12, 13, 16398, 15, 16, 17, 18, 19,
         20, 21, 18, 25, 18, 25, 18, 16388, 16388, 16388, 16388, 16398, 16388, 33, 16388, 35, 16398, 18, 38, 40, 40,
         41, 16, 5, 44, 9792, 9793, 9794, 9795, 9796, 9797, 9798, 9799, 9800, 9801, 9806, 9803, 9804, 9805, 9806,
         9807, 9808, 9808, 9810, 9811, 9812, 9812, 16398, 9815, 16388, 16385};
   /**
    * Flat level indices tested by isSpecialTile: loadBlock sets GameScreen.flagHidden from it and
    * drawOverviewMap gives visited ones their own color.
    */
   private short[] specialTiles = {14, 31, 36, 59, 74, 105, 106, 133, 146, 147, 165, 181, 224, 226, 233, 262, 233, 262, 286,
         303, 320, 332};
   /**
    * World Y of the ground that loadBlock finds under the map's horizontal centre, searching from
    * two cells above the bottom.
    */
   int startIndex;
   /**
    * One byte array per loaded world, null otherwise. Rooms lie back to back as a 5-byte header
    * (packed size, map X, map Y, level, then world in the low nibble and exit count in the high
    * nibble) followed by 7 bytes per exit: packed position, type, sub value, and destination page
    * bytes at 5 and 6.
    */
   private byte[][] worldData;
   /**
    * Collision tile number for each layer-0 cell, read from the screen record; tileAt multiplies
    * it by 16 to index hitData.
    */
   private short[] tileIndex;
   /**
    * Width of an eight-cell page in world units, cellSize<<3; exit positions and the cursor are
    * compared in these pages.
    */
   private int tileSize;
   /**
    * Frames of camera shake remaining; updateScroll adds random jitter while it is nonzero and
    * counts it down.
    */
   int shakeTicks;
   /**
    * World units per 24-pixel tile, from toWorld(24) in loadResources.
    */
   int cellSize;
   /**
    * A quarter of cellSize, the world size of one 6-pixel collision sub-cell; set in loadBlock.
    */
   int margin;
   /**
    * Tiles across each layer, a multiple of eight from the screen header.
    */
   int[] layerCols = new int[3];
   private int[] blockCols = new int[3];
   int[] layerRows = new int[3];
   private int[] blockRows = new int[3];
   private int[] layerTileCounts = new int[3];
   private int[] frameWidths = new int[3];
   private int[] frameHeights = new int[3];
   /**
    * Scroll mode per layer from the header's low five bits; setScroll keeps scrollY at 0 when
    * layer 0's mode is 0, and render chooses a parallax rule from it.
    */
   int[] animType = new int[3];
   /**
    * Tile numbers per layer, remapped by loadBlock to sprite slots; loadBlock replaces this with a
    * one-slot array, so only layer 0 is kept.
    */
   private short[][] tileSets = new short[3][];
   private int[] animOffsetX = new int[3];
   private int[] animOffsetY = new int[3];
   private int usedLayers;
   /**
    * Layer 0 width in eight-cell pages; tryInteract treats an exit in column pageColumns as the
    * right edge.
    */
   private int pageColumns;
   /**
    * Layer 0 height in eight-cell pages.
    */
   int levelRows;
   int pixelWidth;
   int pixelHeight;
   int viewCols;
   private int viewRows;
   private int viewPixelWidth;
   int bottomOffset;
   int centerX;
   int startScrollX;
   int maxScrollX;
   int viewPixelHeight;
   /**
    * Offscreen buffer of viewCols by viewRows tiles used as a ring: render draws tiles at
    * positions taken modulo its size, then copies it to the screen in up to four pieces.
    */
   private Image levelImage;
   private Graphics levelGraphics;
   /**
    * Collision library of 16 bytes per collision tile, a 4 by 4 grid of 6-pixel sub-cells in row
    * order. findGround tests 1 (and 8 with platforms), distanceDown tests 2, distanceUp tests 8
    * and 10, countBlockedRows tests 3, and values with 64 or 128 set are slopes.
    */
   private byte[] hitData;
   /**
    * Height of the eight-row view in world units; maxY subtracts it from the map height.
    */
   private int viewSpan;
   int scrollX;
   int scrollY;
   private int prevScrollX;
   private int prevScrollY;
   private int targetX;
   private int targetY;
   /**
    * Makes the next setScroll after loadLevel jump straight to its target.
    */
   private boolean firstFrame;
   private int maxX;
   private int maxY;
   private int minY;
   int mapHeight;
   /**
    * Sprite handle per tile slot, filled by loadTileSet; render draws spriteIds[tiles[index]] and
    * unloadTiles releases all 170.
    */
   private int[] spriteIds = new int[170];
   /**
    * Cleared by loadBlock when the scene key appears in blockedTypes.
    */
   boolean usableTile;
   /**
    * Horizontal pan of the overview map in map units, clamped by drawOverviewMap to the window
    * from minMapOffset to maxMapOffset.
    */
   int panX = 0;
   private int minMapOffset = 0;
   private int maxMapOffset = 0;

   static {
      (new int[1])[0] = 0;
   }

   /**
    * Must run before loadResources, which converts cell sizes through bind, and before anything
    * that uses midlet or player.
    */
   final void attach(GameScreen screen) {
      this.bind = screen;
      this.midlet = GameScreen.midlet;
      this.player = GameScreen.sceneManager;
   }

   /**
    * Loads the room named by GameScreen.worldIndex and levelIndex and always returns true.
    * loadResources must have run, because loadBlock and the exit parse read worldData.
    */
   final boolean loadLevel() {
      int visitedCount = 0;
      this.firstFrame = true;
      this.scrollX = 0;
      this.scrollY = 0;
      this.targetX = 0;
      this.targetY = 0;
      // loadBlock sets dataOffset, the layer sizes and hitData that the exit parse and the scroll
      // calls rely on, so it has to come first.
      this.loadBlock();
      // The current room is marked before counting, so it is included in the completion figure.
      this.markVisited(GameScreen.worldIndex, GameScreen.levelIndex);
      // Exit patching runs on every load. removeExits overwrites exit bytes in worldData, so exits
      // already patched stay patched.
      this.removeExits(2, 13, 2);
      this.removeExits(0, 1, 0);
      this.removeExits(9, 25, 9);
      byte world = GameScreen.worldIndex;
      int offset = this.dataOffset;
      // Exit count is the high nibble of the header's fifth byte; the parse then skips the 5-byte
      // header and steps 7 bytes per exit.
      this.objectCount = this.worldData[world][offset + 4] >> 4 & 15;
      offset += 5;

      for (int n = 0; n < this.objectCount; ++n) {
         byte packed = this.worldData[world][offset];
         // Position byte: column in the high nibble, row in the low one; 15 in either becomes -1,
         // the page just off the left or top edge, so a byte of 0xF2 gives column -1, row 2.
         int row = packed & 15;
         int col = packed >> 4 & 15;
         if (col == 15) {
            col = -1;
         }
         if (row == 15) {
            row = -1;
         }

         byte type = this.worldData[world][offset + 1];
         // Exits of type 10 or more get MAX_VALUE coordinates, so no cursor page or row can match
         // them in tryInteract or hasExitAt.
         if (type >= 10) {
            col = Integer.MAX_VALUE;
            row = Integer.MAX_VALUE;
         }

         this.objects[n << 2] = col;
         this.objects[(n << 2) + 1] = row;
         this.objects[(n << 2) + 2] = type;
         this.objects[(n << 2) + 3] = this.worldData[world][offset + 2];
         offset += 7;
      }

      // Counts set bits over indices 0 to 289, which decodeLevelId places in worlds 0 to 9.
      for (int n = 0; n < 290; ++n) {
         if ((this.visited[n >> 5] & 1 << (n & 31)) != 0) {
            ++visitedCount;
         }
      }

      // Per mille against totalWeight, clamped to 0..1000: 23 visited rooms give 23000/69 = 333,
      // stored as 33 and 3.
      int percent = SorrowMIDlet.clamp(visitedCount * 1000 / this.totalWeight, 0, 1000);
      this.completionTens = (byte)(percent / 10);
      this.completionOnes = (byte)(percent % 10);
      SorrowMIDlet.collectGarbage();
      // Makes render repaint the whole buffer for the new room.
      this.bind.dirtyFlags = true;
      return true;
   }

   /**
    * One-time setup. It allocates state, loads the object data for every world whose bit is clear
    * in removedWorlds, patches the exits and creates the 8x8-tile offscreen image.
    */
   final boolean loadResources() {
      this.viewRows = 8;
      this.viewCols = 8;
      this.visited = new int[10];
      this.flags = new byte[290];
      this.objects = new int[32];
      // cellSize is 24 pixels in world units; mapPixelHeight below is six and a half cells of it.
      this.cellSize = this.bind.toWorld(24);
      this.cellSize = SorrowMIDlet.divideCeil(this.cellSize, 1);
      this.bind.mapPixelHeight = this.cellSize * this.viewRows - this.cellSize * 3 / 2;
      this.bind.mapBottom = this.bind.toScreenY(this.bind.mapPixelHeight);
      // Room 0 of world 0 starts out visited.
      this.markVisited(0, 0);
      // 1534 has bits 1 to 8 and 10 set, so the loop below reads object data only for worlds 0 and
      // 9 and adds 45 and 26 to totalWeight.
      this.removedWorlds = 1534;
      this.worldData = new byte[10][];
      this.totalWeight = 0;

      for (int world = 0; world < worldLevelCounts.length; ++world) {
         if ((this.removedWorlds & 1 << world) == 0) {
            this.totalWeight += worldLevelCounts[world];
            // Three fewer for world 5, whose levels 6, 7 and 14 drawOverviewMap also leaves out.
            if (world == 5) {
               this.totalWeight -= 3;
            }

            GameScreen.midlet.setBasePath("");
            String name = "o" + world + ".bin";
            // The first readEntry call, with no buffer, gives the length used to size the array
            // and the second fills it; every file in this class is loaded with this two-call
            // pattern.
            this.worldData[world] = new byte[this.midlet.readEntry("om", name, (byte[])null, true, 0, 0)];
            this.midlet.readEntry("om", name.toString(), this.worldData[world], false, 0, 0);
         }
      }

      --this.totalWeight;
      // The fixed 69 replaces whatever the loop summed, so completion is always measured against
      // 69.
      this.totalWeight = 69;
      // Each call patches, in every loaded world, the exits whose type byte equals the argument,
      // the value markVisited and tryInteract treat as the destination world; together the calls
      // cover worlds 1 to 8 and 10.
      this.removeWorld(10);
      this.removeWorld(8);
      this.removeWorld(7);
      this.removeWorld(6);
      this.removeWorld(5);
      this.removeWorld(4);
      this.removeWorld(3);
      this.removeWorld(2);
      this.removeWorld(1);
      // Eight by eight tiles make a 192 by 192 buffer; the 300 by 300 black fill covers all of it.
      this.levelImage = Image.createImage(this.viewCols * 24, this.viewRows * 24);
      this.levelGraphics = this.levelImage.getGraphics();
      this.levelGraphics.setColor(0);
      this.levelGraphics.fillRect(0, 0, 300, 300);
      return true;
   }

   /**
    * Drops the object data and the offscreen image. Any later call to loadLevel, render or
    * drawOverviewMap needs loadResources to run again first.
    */
   final boolean release() {
      this.worldData = null;
      this.levelGraphics = null;
      this.levelImage = null;
      SorrowMIDlet.collectGarbage();
      return true;
   }

   /**
    * Sets the camera target, clamped to 0..maxX and minY..maxY, with Y pinned to 0 when layer 0's
    * scroll mode is 0. The first call after loadLevel copies the target straight into scrollX and
    * scrollY and flags a full redraw, so a new room does not ease in from the old position.
    */
   final void setScroll(int x, int y) {
      if (this.animType[0] == 0) {
         this.targetX = SorrowMIDlet.clamp(x, 0, this.maxX);
         this.targetY = 0;
      } else {
         this.targetX = SorrowMIDlet.clamp(x, 0, this.maxX);
         this.targetY = SorrowMIDlet.clamp(y, this.minY, this.maxY);
      }

      if (this.firstFrame) {
         this.bind.dirtyFlags = true;
         this.scrollX = this.targetX;
         this.scrollY = this.targetY;
         this.firstFrame = false;
      }

   }

   /**
    * Returns the world Y of the top of the first matching surface at or below y in column x, or
    * Integer.MAX_VALUE when none lies inside the map. Positions are converted to pixels with
    * toTile and scanned in 6-pixel steps, one collision sub-cell each; the mask is 1, or 9 when
    * includePlatforms is set.
    */
   final int findGround(int x, int y, boolean includePlatforms) {
      int moved = 0;
      int mask = 1;
      int limit = this.layerRows[0] * 24 - 6;
      int tileX = this.bind.toTile(x);
      // Snaps to the top of a 6-pixel sub-row, so pixel 40 becomes 36.
      int tileY = this.bind.toTile(y) / 6 * 6;
      if (includePlatforms) {
         mask += 8;
      }

      // Falling case: step down until a sub-cell matches the mask; past the last sub-row the
      // result is MAX_VALUE, except in scene group 6, id 26 outside level 29, which returns a
      // height one cell and two margins above the map bottom.
      for (byte hit = this.tileAt(tileX, tileY); (hit & mask) == 0; hit = this.tileAt(tileX, tileY)) {
         moved = 1;
         tileY += 6;
         if (tileY < -24) {
            tileY = -24;
         }

         if (tileY > limit) {
            if (GameScreen.sceneGroup == 6 && GameScreen.sceneId == 26 && GameScreen.levelIndex != 29) {
               return this.pixelHeight - this.cellSize - (this.margin << 1);
            }

            return Integer.MAX_VALUE;
         }
      }

      // Start point already inside a matching sub-cell: climb until a free one, then step back one
      // row so tileY is the topmost matching sub-row.
      if (moved == 0) {
         while ((this.tileAt(tileX, tileY) & mask) != 0) {
            tileY -= 6;
            if (tileY < 0) {
               return Integer.MAX_VALUE;
            }
         }

         tileY += 6;
      }

      byte hit = this.tileAt(tileX, tileY);
      // Either of the top two bits marks a slope, whose surface slopeHeight computes inside the
      // sub-row.
      if ((hit & ~0x3f) != 0) {
         return this.slopeHeight(tileX, tileY, hit);
      }

      return this.bind.toWorld(tileY / 6 * 6);
   }

   /**
    * Returns a world Y rather than a difference: the top of the nearest sub-cell at or above (col,
    * row) whose hit value has 2 set, or the slope surface inside it when 64 is set. It returns 0
    * when row is below the map and -40000 when the scan passes row 0.
    */
   final int distanceDown(int col, int row) {
      if (row > this.pixelHeight) {
         return 0;
      }

      int tileX = this.bind.toTile(col);
      int tileY = this.bind.toTile(row);
      while ((this.tileAt(tileX, tileY) & 2) == 0) {
         tileY -= 6;
         if (tileY < 0) {
            return -40000;
         }
      }

      byte hit = this.tileAt(tileX, tileY);
      if ((hit & 64) != 0) {
         return this.slopeHeight(tileX, tileY, hit);
      }

      int cell = tileY / 6;
      return this.bind.toWorld(cell * 6);
   }

   /**
    * Looks upward for an overhead stack: skips empty sub-cells above (col, row); if the first
    * non-empty one lacks 8 the result is MAX_VALUE, otherwise it climbs through sub-cells with 2
    * or 8 set and returns the world Y of the stack's top edge, or -24 if it reaches row 0. For a
    * stack over pixels 30 to 47, the scan stops at 24, cell 4, and returns toWorld(30).
    */
   final int distanceUp(int col, int row) {
      if (row > this.pixelHeight) {
         return Integer.MAX_VALUE;
      }

      int tileX = this.bind.toTile(col);
      int tileY = this.bind.toTile(row);
      tileY -= 6;
      while (this.tileAt(tileX, tileY) == 0) {
         tileY -= 6;
         if (tileY < 0) {
            return Integer.MAX_VALUE;
         }
      }

      byte hit = this.tileAt(tileX, tileY);
      if ((hit & 8) == 0) {
         return Integer.MAX_VALUE;
      }

      while ((this.tileAt(tileX, tileY) & 10) != 0) {
         tileY -= 6;
         if (tileY < 0) {
            return -24;
         }
      }

      int cell = tileY / 6;
      cell++;
      return this.bind.toWorld(cell * 6);
   }

   /**
    * Frees the tile arrays, all 170 sprite slots, the block image and hitData; loadBlock must run
    * again before render or any collision query.
    */
   final void unloadTiles() {
      if (this.loaded) {
         this.tileSets = null;

         for (int n = 0; n < 170; ++n) {
            this.bind.releaseImage(this.spriteIds[n], false);
         }

         this.bind.releaseImage(this.blockImage, false);
         SorrowMIDlet.collectGarbage();
         this.hitData = null;
         this.loaded = false;
         SorrowMIDlet.collectGarbage();
      }
   }

   /**
    * Returns the world Y of the surface inside the sub-row containing y, base-6 being that
    * sub-row's top pixel. With 128 and 64 set, (hit&48)>>4 gives an offset of 0, 1, 3 or 4 pixels;
    * with 128 alone, 32 gives 0 or 3. With 64 alone the offset is x mod 6, mirrored to 6 minus
    * that when 4 is set, so x=20 gives 2, or 4 when mirrored.
    */
   private int slopeHeight(int x, int y, byte hit) {
      int cell = y / 6;
      cell++;
      int base = cell * 6;
      if ((hit & ~0x7f) != 0) {
         if ((hit & 64) != 0) {
            int step = (hit & 48) >> 4;
            int offset = step * 6 >> 2;
            return this.bind.toWorld(base + offset - 6);
         }

         int step = (hit & 32) >> 5;
         int offset = step * 6 >> 1;
         return this.bind.toWorld(base + offset - 6);
      }

      int offset = x % 6;
      if ((hit & 4) != 0) {
         offset = 6 - offset;
      }

      return this.bind.toWorld(base + offset - 6);
   }

   /**
    * Returns the collision byte of the 6-pixel sub-cell at pixel (x, y) in layer 0, each 24-pixel
    * cell being split 4 by 4, so the hitData index is tile*16+subY*4+subX; (50, 30) gives cell (2,
    * 1), sub-cell (0, 1), index tile*16+4. Rows outside the map read 0, while columns beyond
    * either side clamp to the edge sub-column, so side walls extend outward.
    */
   private byte tileAt(int x, int y) {
      int cols = this.layerCols[0];
      int rows = this.layerRows[0];
      int cellX = x / 24;
      int cellY = y / 24;
      int subX = x % 24 / 6;
      int subY = y % 24 / 6;
      // Integer division rounds toward zero, so y from -5 to -1 yields cellY 0 and subY 0 and
      // reads the top row; x from -23 to -6 gives subX -1, which is reset to 0.
      if (cellY >= 0 && cellY < rows && subY >= 0) {
         if (cellX < 0) {
            cellX = 0;
            subX = 0;
         } else if (cellX >= cols) {
            cellX = cols - 1;
            subX = 3;
         } else if (subX < 0) {
            subX = 0;
         }

         short tile = this.tileIndex[cellY * cols + cellX];
         return this.hitData[(tile << 4) + ((subY << 2) + subX)];
      }

      return 0;
   }

   /**
    * Same lookup as tileAt, taking world coordinates and converting them to pixels first.
    */
   final byte tileValueAt(int worldX, int worldY) {
      int x = bind.toTile(worldX);
      int y = bind.toTile(worldY);
      return this.tileAt(x, y);
   }

   /**
    * Runs once a frame after setScroll: moves scrollX and scrollY toward the targets with
    * SorrowMIDlet.midpoint and clamps them. Shake jitter is added after the clamp, so a shaking
    * view can leave the bounds, and the direction bits are computed from the final values, so
    * shake also triggers edge redraws in render.
    */
   final void updateScroll() {
      this.prevScrollX = this.scrollX;
      this.prevScrollY = this.scrollY;
      this.scrollX = SorrowMIDlet.midpoint(this.targetX, this.scrollX, 1);
      this.scrollY = SorrowMIDlet.midpoint(this.targetY, this.scrollY, 1);
      this.scrollX = SorrowMIDlet.clamp(this.scrollX, 0, this.maxX);
      this.scrollY = SorrowMIDlet.clamp(this.scrollY, this.minY, this.maxY);
      if (this.shakeTicks != 0) {
         this.scrollX += this.midlet.nextRandomBelow(1000) - 500;
         this.scrollY += this.midlet.nextRandomBelow(1000) - 500;
         --this.shakeTicks;
      }

      this.scrollDirection = 0;
      if (this.scrollX > this.prevScrollX) {
         this.scrollDirection |= 2;
      } else if (this.scrollX < this.prevScrollX) {
         this.scrollDirection |= 1;
      }

      if (this.scrollY > this.prevScrollY) {
         this.scrollDirection |= 8;
      } else if (this.scrollY < this.prevScrollY) {
         this.scrollDirection |= 4;
      }

      // World 7, level 12 pins scrollY at -margin after the direction bits are set; render applies
      // the same offset when drawing.
      if (GameScreen.levelIndex == 12 && GameScreen.worldIndex == 7) {
         this.scrollY = -this.margin;
      }
   }

   /**
    * Tests whether the cursor stands in an exit page of the current room. On a match it sets
    * GameScreen.hitType and hitSub, which markVisited treats as world and level, plus hitDir and
    * the entry point hitX and hitY, marks that room visited and returns true; otherwise it may put
    * the cursor back at the top margin and returns false.
    */
   final boolean tryInteract() {
      int cols = this.pageColumns;
      int rows = this.levelRows;
      // Never triggers while cheatStage is nonzero.
      if (GameScreen.cheatStage != 0) {
         return false;
      }

      int cursorX = SceneManager.cursorX;
      int cursorY = SceneManager.cursorY;
      // Near the top with player.offsetX negative, the cursor counts as four cells higher, which
      // brings it into the row -1 page of top-edge exits.
      if (cursorY <= this.cellSize + this.margin && this.player.offsetX < 0) {
         cursorY -= this.cellSize << 2;
      }

      // Negative coordinates map to page -1 rather than 0, matching exits stored with column or
      // row 15.
      int tileX;
      if (cursorX < 0) {
         tileX = -1;
      } else {
         tileX = cursorX / this.tileSize;
      }

      int tileY;
      if (cursorY < 0) {
         tileY = -1;
      } else {
         tileY = cursorY / this.tileSize;
      }

      // offset walks the raw exit records in step with objects, so the destination bytes read
      // below belong to exit n.
      int offset = this.dataOffset + 5;
      for (int n = 0; n < this.objectCount; ++n) {
         int objX = this.objects[n << 2];
         int objY = this.objects[(n << 2) + 1];
         // Outside world 9 level 1 and world 5 level 5, an exit stored inside the room moves to
         // column pageColumns, and coordinates beyond the room are capped at pageColumns or
         // levelRows, so exits match cursor pages just past the right or bottom edge.
         if ((GameScreen.worldIndex != 9 || GameScreen.levelIndex != 1) && (GameScreen.worldIndex != 5 || GameScreen.levelIndex != 5)) {
            if (objX >= 0 && objX < cols && objY >= 0 && objY < rows) {
               if (objX >= 0 && objX < cols) {
                  objX = cols;
               } else {
                  objY = rows;
               }
            }

            if (objX > cols) {
               objX = cols;
            }

            if (objY > rows) {
               objY = rows;
            }
         }

         if (objX == tileX && objY == tileY) {
            if ((GameScreen.hitType = (byte)this.objects[(n << 2) + 2]) >= 10) {
               GameScreen.hitType = -1;
               return false;
            }

            // hitDir is 3 for the right edge, 2 for the left, 1 for the top and 4 otherwise.
            if (tileX == this.pageColumns) {
               GameScreen.hitDir = 3;
            } else if (tileX < 0) {
               GameScreen.hitDir = 2;
            } else if (tileY < 0) {
               GameScreen.hitDir = 1;
            } else {
               GameScreen.hitDir = 4;
            }

            GameScreen.hitSub = (byte)this.objects[(n << 2) + 3];
            // An exit of type 9 with sub value 4 also needs tileFlag 132, 133 and 134 at 5 all
            // nonzero; if any is 0 the player gets text 69, the hit is cleared and the player
            // reset.
            if (GameScreen.hitType == 9 && GameScreen.hitSub == 4 && (this.player.tileFlag(132, 5) == 0 || this.player.tileFlag(133, 5) == 0 || this.player.tileFlag(134, 5) == 0)) {
               this.bind.setPendingMessage(this.bind.getText(69));
               GameScreen.hitType = -1;
               GameScreen.hitSub = -1;
               this.player.reset();
               return false;
            }

            // The cursor's offset within its page carries over into the destination page; negative
            // coordinates wrap by one page, and a top-edge exit lands two margins above the bottom
            // of the destination page.
            int localX;
            if (cursorX < 0) {
               localX = cursorX + this.tileSize;
            } else {
               localX = cursorX % this.tileSize;
            }

            int localY;
            if (cursorY < 0) {
               localY = cursorY + this.tileSize - (this.margin << 1);
            } else {
               localY = cursorY % this.tileSize;
               if (GameScreen.hitDir == 4) {
                  localY += this.cellSize;
               }
            }

            // A destination byte b becomes (b<<5)>>8, i.e. b/8 for non-negative b, so 24 gives
            // page 3.
            int destX = this.worldData[this.currentWorld][offset + 5] << 5;
            int destY = this.worldData[this.currentWorld][offset + 6] << 5;
            int destTileX = destX >> 8;
            int destTileY = destY >> 8;
            GameScreen.hitX = localX + destTileX * this.tileSize;
            GameScreen.hitY = localY + destTileY * this.tileSize;
            if (GameScreen.hitType == 9 && GameScreen.hitSub == 4 && this.player.offsetZ < 0) {
               GameScreen.hitY -= this.cellSize;
            }

            this.markVisited(GameScreen.hitType, GameScreen.hitSub);
            return true;
         }

         offset += 7;
      }

      // No exit matched: if the cursor went above the floor (margin, or 0 in player mode 32) it is
      // set back to margin and the player's offsets are zeroed.
      int floor = this.margin;
      if (this.player.mode == 32) {
         floor = 0;
      }

      if (SceneManager.cursorY < floor) {
         SceneManager.cursorY = this.margin;
         this.player.offsetX = 0;
         this.player.offsetY = 0;
      }

      return false;
   }

   /**
    * Draws layer 0: updates the ring buffer for the current scroll, then copies the visible window
    * onto the map area below mapBottom. A full repaint happens only while bind.dirtyFlags is set;
    * otherwise the edges named by scrollDirection are repainted.
    */
   final void render() {
      if (!this.loaded) {
         return;
      }

      // Clears the map area before the buffer is copied over it.
      this.bind.clearRegion(0, 0, this.viewCols * this.cellSize, this.bind.mapPixelHeight, 0);

      // Parallax offset per layer, though only layer 0 goes through the loop and animOffsetX/Y
      // just store the result. Mode 2 halves X; modes 3, 4 and 5 scale X, Y or both by this
      // layer's frame size against layer 0's.
      for (int layer = 0; layer < 1; ++layer) {
         int count = this.layerTileCounts[layer];
         int type = this.animType[layer];
         int cols = this.layerCols[layer];
         int rows = this.layerRows[layer];
         int frameWidth = this.frameWidths[layer] - 1;
         int frameHeight = this.frameHeights[layer];
         int offsetX = 0;
         int offsetY = 0;
         if (count != 0) {
            offsetX = this.scrollX;
            offsetY = this.scrollY;
            switch (type) {
            case 0:
            case 6:
               if (layer == 2 && !GameScreen.flagHidden) {
                  offsetX = 0;
                  offsetY = 0;
               }
               break;
            case 2:
               offsetX >>= 1;
               break;
            case 3:
               offsetX = offsetX * frameWidth / this.frameWidths[0];
               break;
            case 4:
               offsetY = offsetY * frameHeight / this.frameHeights[0];
               break;
            case 5:
               offsetX = offsetX * frameWidth / this.frameWidths[0];
               offsetY = offsetY * frameHeight / this.frameHeights[0];
               break;
            default:
               break;
            }

            // A layer exactly eight rows tall in an eight-row view gets no vertical scroll.
            if (rows == 8 && this.viewRows == 8) {
               offsetY = 0;
               if (GameScreen.levelIndex == 12 && GameScreen.worldIndex == 7) {
                  offsetY = -this.margin;
               }
            }

            // Eight columns wide: horizontal scroll is limited to one cell.
            if (cols == 8) {
               offsetX = SorrowMIDlet.clamp(offsetX, 0, this.cellSize);
            }
         }

         this.animOffsetX[layer] = offsetX;
         this.animOffsetY[layer] = offsetY;
      }

      int tileCount = this.layerTileCounts[0];
      int cols = this.layerCols[0];
      int rows = this.layerRows[0];
      short[] tiles = this.tileSets[0];
      int width = this.levelImage.getWidth();
      int height = this.levelImage.getHeight();
      // Sprites go into levelGraphics until the switch back to paintGraphics.
      this.bind.activeGraphics = this.levelGraphics;
      if (tileCount != 0) {
         int viewX = this.scrollX;
         int viewY = this.scrollY;
         if (rows == 8 && this.viewRows == 8) {
            viewY = 0;
         }

         if (cols == 8) {
            viewX = SorrowMIDlet.clamp(viewX, 0, this.cellSize);
         }

         // index is the row-major tile under the view's top-left corner; the draw position is the
         // same point modulo the buffer size, snapped to 24, so pixelX 250 in a 192-pixel buffer
         // gives wrapX 58 and drawX 48.
         int pixelX = this.bind.toTile(viewX);
         int pixelY = this.bind.toTile(viewY);
         int index;
         if ((index = pixelX / 24 + pixelY / 24 * cols) <= tileCount) {
            int wrapX = pixelX % width;
            int wrapY = pixelY % height;
            int drawX = wrapX / 24 * 24;
            int drawY = wrapY / 24 * 24;
            int startX = drawX;
            if (this.bind.dirtyFlags) {
               // Full redraw of every visible row
               for (int n = 0; n < this.viewRows; ++n) {
                  int rowX = startX;
                  // A row that would run past the last tile wraps index by tileCount, and a
                  // negative result is set to 0.
                  if (index + this.viewCols > tileCount) {
                     index -= tileCount;
                  }

                  if (index < 0) {
                     index = 0;
                  }

                  this.drawRow(rowX, drawY, index, tiles, width, tileCount);
                  drawY += 24;
                  if (drawY >= height) {
                     drawY -= height;
                  }

                  index += cols;
               }
            } else {
               // Only redraw the rows and columns uncovered by scrolling
               int savedY = drawY;
               int savedIndex = index;
               // Scrolled up: repaint the top row; a move larger than a quarter cell also repaints
               // one more row per cell covered, walking down the buffer.
               if ((this.scrollDirection & 4) != 0) {
                  this.drawRow(drawX, drawY, index, tiles, width, tileCount);
                  if (SorrowMIDlet.abs(this.prevScrollY - this.scrollY) > this.cellSize >> 2) {
                     for (int pos = this.prevScrollY; pos >= this.scrollY; pos -= this.cellSize) {
                        drawY += 24;
                        if (drawY >= height) {
                           drawY -= height;
                        }

                        if ((index += cols) + this.viewCols > tileCount) {
                           index -= tileCount;
                        }

                        this.drawRow(drawX, drawY, index, tiles, width, tileCount);
                     }
                  }
               }

               // Scrolled down: repaint the bottom row, viewRows-1 rows below the top, plus
               // further rows upward on large moves; savedY keeps the top row for the column
               // passes.
               if ((this.scrollDirection & 8) != 0) {
                  savedY = drawY;
                  int bottomY = (drawY + 24 * (this.viewRows - 1)) % height;
                  int bottomIndex = index + cols * (this.viewRows - 1);
                  this.drawRow(startX, bottomY, bottomIndex, tiles, width, tileCount);
                  if (SorrowMIDlet.abs(this.prevScrollY - this.scrollY) > this.cellSize >> 2) {
                     for (int pos = this.prevScrollY; pos <= this.scrollY; pos += this.cellSize) {
                        bottomY -= 24;
                        if (bottomY < 0) {
                           bottomY += height;
                        }

                        if ((bottomIndex -= cols) < 0) {
                           bottomIndex = 0;
                        }

                        this.drawRow(drawX, bottomY, bottomIndex, tiles, width, tileCount);
                     }
                  }
               }

               int columnY = savedY;
               int columnIndex = savedIndex;
               // Scrolled left: repaint the leftmost column, plus further columns to the right on
               // large moves.
               if ((this.scrollDirection & 1) != 0) {
                  this.drawColumn(drawX, columnY, columnIndex, tiles, height, cols, tileCount);
                  if (SorrowMIDlet.abs(this.prevScrollX - this.scrollX) > this.cellSize >> 2) {
                     for (int pos = this.prevScrollX; pos >= this.scrollX; pos -= this.cellSize) {
                        drawX += 24;
                        if (drawX >= width) {
                           drawX -= width;
                        }

                        ++columnIndex;
                        this.drawColumn(drawX, columnY, columnIndex, tiles, height, cols, tileCount);
                     }
                  }
               }

               // Scrolled right: repaint the column viewCols-1 tiles to the right, plus further
               // columns leftward on large moves.
               if ((this.scrollDirection & 2) != 0) {
                  int rightX = (drawX + (this.viewCols - 1) * 24) % width;
                  int rightIndex = columnIndex + this.viewCols - 1;
                  this.drawColumn(rightX, columnY, rightIndex, tiles, height, cols, tileCount);
                  if (SorrowMIDlet.abs(this.prevScrollX - this.scrollX) > this.cellSize >> 2) {
                     for (int pos = this.prevScrollX; pos <= this.scrollX; pos += this.cellSize) {
                        rightX -= 24;
                        if (rightX < 0) {
                           rightX += width;
                        }

                        if (--rightIndex < 0) {
                           rightIndex = 0;
                        }

                        this.drawColumn(rightX, columnY, rightIndex, tiles, height, cols, tileCount);
                     }
                  }
               }
            }
         }
      }

      this.bind.activeGraphics = this.bind.paintGraphics;
      GameScreen.sceneManager.setLayer(2);
      GameScreen.sceneManager.setLayer(1);
      int imageWidth = this.levelImage.getWidth();
      int imageHeight = this.levelImage.getHeight();
      int pixelX = this.bind.toTile(this.scrollX);
      int pixelY = this.bind.toTile(this.scrollY);
      // The copied window is one tile narrower and shorter than the buffer. srcX and srcY locate
      // the view inside the ring; the part from there to the buffer's edge is drawn first and the
      // wrapped part after it, so with a 192-pixel buffer and srcX 58, leftWidth is 134 and
      // rightWidth 168-134 = 34.
      int viewWidth = (this.viewCols - 1) * 24;
      int viewHeight = (this.viewRows - 1) * 24;
      int screenX = this.bind.toScreenX(0);
      int screenY = this.bind.toScreenY(0);
      int srcX = pixelX % imageWidth;
      int srcY = pixelY % imageHeight;
      int leftWidth = imageWidth - srcX;
      int topHeight = imageHeight - srcY;
      int rightX = leftWidth;
      int rightWidth = viewWidth - leftWidth;
      int topRightHeight = topHeight;
      int lowerRightX = leftWidth;
      int lowerY = topHeight;
      int lowerRightWidth = rightWidth;
      int lowerRightHeight = viewHeight - topHeight;
      int lowerLeftY = lowerY;
      int lowerLeftWidth = leftWidth;
      int lowerLeftHeight = lowerRightHeight;
      // The wrapped level image is drawn as four quadrants, each clipped to the map area
      if (screenY + 0 + topHeight <= this.bind.mapBottom || (topHeight = this.bind.mapBottom - (screenY + 0)) > 0) {
         this.bind.activeGraphics.setClip(screenX + 0, screenY + 0, leftWidth, topHeight);
         this.bind.activeGraphics.drawImage(this.levelImage, -srcX + screenX, -srcY + screenY, 0);
         if (screenY + 0 + topRightHeight <= this.bind.mapBottom || (topRightHeight = this.bind.mapBottom - (screenY + 0)) > 0) {
            this.bind.activeGraphics.setClip(rightX + screenX, screenY + 0, rightWidth, topRightHeight);
            this.bind.activeGraphics.drawImage(this.levelImage, leftWidth + screenX, -srcY + screenY, 0);
            if (lowerY + screenY + lowerRightHeight <= this.bind.mapBottom || (lowerRightHeight = this.bind.mapBottom - (lowerY + screenY)) > 0) {
               this.bind.activeGraphics.setClip(lowerRightX + screenX, lowerY + screenY, lowerRightWidth, lowerRightHeight);
               this.bind.activeGraphics.drawImage(this.levelImage, leftWidth + screenX, topHeight + screenY, 0);
               if (lowerLeftY + screenY + lowerLeftHeight <= this.bind.mapBottom || (lowerLeftHeight = this.bind.mapBottom - (lowerLeftY + screenY)) > 0) {
                  this.bind.activeGraphics.setClip(screenX + 0, lowerLeftY + screenY, lowerLeftWidth, lowerLeftHeight);
                  this.bind.activeGraphics.drawImage(this.levelImage, -srcX + screenX, topHeight + screenY, 0);
                  this.bind.resetClip();
               }
            }
         }
      }
   }

   /**
    * Sets a room's visited bit: world 1 level 5 is index 50, word 1, bit 18.
    */
   private void markVisited(int world, int level) {
      int bit = flatIndex(world, level);
      this.visited[bit >> 5] |= 1 << (bit & 31);
   }

   /**
    * Sums the level counts of the earlier worlds, so world 2 level 3 is 45+17+3 = 65; level is not
    * checked against its world's count.
    */
   static int flatIndex(int world, int level) {
      int offset = 0;

      for (int n = 0; n < world; ++n) {
         offset += worldLevelCounts[n];
      }

      return level + offset;
   }

   // Packs the world into the high 16 bits and the level within it into the low 16 bits
   static int decodeLevelId(int index) {
      // This is the inverse of flatIndex. For example, index 50 gives world 1, level 5.
      int world = 0;
      int start = 0;

      // pos jumps from world start to world start while not past index, so start ends at the first
      // index of index's world and world one past it, undone by the decrement; index 289 stops
      // with start 264 and world 9.
      for (int pos = 0; pos <= index; pos += worldLevelCounts[world++]) {
         start = pos;
      }

      world--;
      return (index - start) + (world << 16);
   }

   /**
    * Linear scan of specialTiles for a flat index.
    */
   final boolean isSpecialTile(int id) {
      short[] tiles = this.specialTiles;
      int length = tiles.length;

      for (int n = 0; n < length; ++n) {
         if (id == tiles[n]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws each visited room, and the current one, as a box at 4 pixels per map unit around a
    * point at the screen's horizontal middle and two thirds down. X is measured from the current
    * room's map X and shifted by panX, Y from the home room, world 0 level 0. Exits become short
    * marks on the box edges, and the current room shows a blinking marker at the cursor's page.
    */
   final void drawOverviewMap() {
      short current = GameScreen.playerTile;
      int originX = this.bind.canvasWidth >> 1;
      int originY = (this.bind.canvasHeight << 1) / 3;
      int decoded = decodeLevelId(current);
      int playerWorld = decoded >> 16 & 0xffff;
      int playerLevel = decoded & 0xffff;
      // Header bytes 1 and 2 of a room record are its map X and Y.
      int homeOffset = this.findObjectOffset(0, 0);
      byte homeX = this.worldData[0][homeOffset + 1];
      byte homeY = this.worldData[0][homeOffset + 2];
      int currentOffset = this.findObjectOffset(playerWorld, playerLevel);
      byte currentX = this.worldData[playerWorld][currentOffset + 1];
      // The horizontal pan panX is kept within a 48-unit window ending at the current
      // room's offset from home.
      this.maxMapOffset = currentX - homeX;
      this.minMapOffset = this.maxMapOffset - 48;
      this.panX = SorrowMIDlet.clamp(this.panX, this.minMapOffset, this.maxMapOffset);

      // Loops flat indices 0 to 289, worlds 0 to 9, skipping world 2 level 13, unloaded worlds and
      // world 5 levels 6, 7 and 14.
      for (int n = 0; n < 290; ++n) {
         int id = decodeLevelId(n);
         int world = id >> 16 & 0xffff;
         int level = id & 0xffff;
         int bit = 1 << (n & 31);
         if ((world != 2 || level != 13) && (this.removedWorlds & 1 << world) == 0 && (world != 5 || level != 6 && level != 7 && level != 14)
               && ((this.visited[n >> 5] & bit) != 0 || level == GameScreen.levelIndex && world == GameScreen.worldIndex)) {
            int offset = this.findObjectOffset(world, level);
            int exitCount = this.worldData[world][offset + 4] >> 4 & 15;
            byte mapX = this.worldData[world][offset + 1];
            byte mapY = this.worldData[world][offset + 2];
            // Rooms whose map X and Y are both -1 are left off the map.
            if (mapX != -1 || mapY != -1) {
               int relX = mapX - currentX;
               int relY = mapY - homeY;
               int shiftedX = relX + this.panX;
               // Header byte 0 packs the room size in map units, width in the high nibble and
               // height in the low.
               byte size = this.worldData[world][offset];
               int sizeH = size & 15;
               int sizeW = size >> 4 & 15;
               int boxX = (shiftedX << 2) + originX;
               int boxY = (relY << 2) + originY;
               int boxW = sizeW << 2;
               int boxH = sizeH << 2;
               // Visited special rooms, other visited rooms and the unvisited current room each
               // get their own color.
               int color;
               if ((this.visited[n >> 5] & bit) != 0) {
                  if (this.isSpecialTile(n)) {
                     color = 16711680;
                  } else {
                     color = 255;
                  }
               } else {
                  color = 8355711;
               }

               this.bind.drawBlock(boxX, boxY, boxW, boxH, color);
               // The marker blinks with the value-4 bit of tickCount and sits at the cursor's page
               // times 4, kept inside the box.
               if (n == current && (this.bind.tickCount & 4) != 0) {
                  int markX = SceneManager.cursorX / this.tileSize << 2;
                  int markY = SceneManager.cursorY / this.tileSize << 2;
                  if (markX > boxW - 4) {
                     markX = boxW - 4;
                  }

                  if (markY > boxH - 4) {
                     markY = boxH - 4;
                  }

                  this.bind.drawBlock(boxX + markX, boxY + markY, 4, 4, 65280);
               }

               this.bind.outlineBlock(boxX, boxY, boxW, boxH, 16777215);
               offset += 5;

               for (int exit = 0; exit < exitCount; ++exit) {
                  // Exits of type 10 and the first exit of world 5 level 5 are not drawn.
                  if ((world != 5 || level != 5 || exit != 0) && this.worldData[world][offset + 1] != 10) {
                     byte pos = this.worldData[world][offset];
                     // The high nibble stays signed through the byte shift and the low nibble is
                     // sign-extended by <<28>>28, so 15 becomes -1, and both scale by 4. A door
                     // inside the box width becomes a horizontal mark on the top or bottom edge,
                     // any other a vertical mark on a side.
                     int doorX = pos >> 4 << 2;
                     int doorY = (pos & 15) << 28 >> 28 << 2;
                     if (doorX < boxW && doorX >= 0) {
                        if (doorY < 0) {
                           doorY = 0;
                        }

                        this.bind.outlineBlock(doorX + boxX + 1, doorY + boxY, 2, 0, 0);
                     } else {
                        if (doorX < 0) {
                           doorX = 0;
                        }

                        this.bind.outlineBlock(doorX + boxX, doorY + boxY + 1, 0, 2, 0);
                     }
                  }

                  offset += 7;
               }
            }
         }
      }

   }

   /**
    * Walks a world's records, a 5-byte header plus 7 bytes per exit, until header byte 3 equals
    * level and the low nibble of byte 4 equals world; returns 0 when that world's data is not
    * loaded.
    */
   private int findObjectOffset(int world, int level) {
      int offset = 0;
      if (this.worldData[world] == null) {
         return 0;
      }

      while (this.worldData[world][offset + 3] != level || (this.worldData[world][offset + 4] & 15) != world) {
         int exits = this.worldData[world][offset + 4] >> 4 & 15;
         int step = exits * 7;
         step += 5;
         offset += step;
      }

      return offset;
   }

   /**
    * Reads rows*cols big-endian 16-bit tile numbers into tileSets[layer] and returns the column
    * and row of the farthest nonzero tile, each minus 5 and clamped at 0, packed as high and low
    * 16 bits. A last nonzero tile at column 20, row 7 returns (15<<16)+2, which loadBlock splits
    * into frameWidths and frameHeights.
    */
   private int readTileIndices(int layer, byte[] data, int offset) {
      short[] tiles = this.tileSets[layer];
      int cols = this.layerCols[layer];
      int rows = this.layerRows[layer];
      int maxCol = 0;
      int maxRow = 0;
      int index = 0;

      for (int row = 0; row < rows; ++row) {
         for (int col = 0; col < cols; ++col) {
            tiles[index] = (short)(((data[offset + (index << 1)] & 255) << 8) + (data[offset + (index << 1) + 1] & 255));
            if (tiles[index] != 0) {
               if (col > maxCol) {
                  maxCol = col;
               }

               if (row > maxRow) {
                  maxRow = row;
               }
            }

            ++index;
         }
      }

      return (SorrowMIDlet.clamp(maxCol - 5, 0, cols) << 16) + SorrowMIDlet.clamp(maxRow - 5, 0, rows);
   }

   /**
    * Walks the map's left and right edge strips cell by cell from one cell down. Where a spot has
    * no blocked sub-row, no exit in its page row, and a blocked spot was already found higher on
    * that side, removeTile fills it by copying the tile from below.
    */
   final void checkEdges() {
      boolean leftFound = false;
      boolean rightFound = false;
      int leftX = this.margin >> 1;
      int rightX = this.pixelWidth - this.margin * 3;

      for (int y = (this.margin >> 1) + this.cellSize; y < this.pixelHeight - this.cellSize; y += this.cellSize) {
         if (this.countBlockedRows(leftX, y) == 0) {
            // (y>>3)/cellSize equals y/tileSize, the page row compared with exit rows.
            if (!this.hasExitAt(-1, (y >> 3) / this.cellSize) && leftFound) {
               this.removeTile(leftX, y);
            }
         } else {
            leftFound = true;
         }

         if (this.countBlockedRows(rightX, y) == 0) {
            if (!this.hasExitAt(1, (y >> 3) / this.cellSize) && rightFound) {
               this.removeTile(rightX, y);
            }
         } else {
            rightFound = true;
         }
      }

   }

   /**
    * Copies the drawn tile and the collision tile from the cell below into the cell at (x, y), and
    * also into the cell above unless all four sample rows there are blocked.
    */
   private void removeTile(int x, int y) {
      int cols = this.layerCols[0];
      int rows = this.layerRows[0];
      int index = SorrowMIDlet.clamp(y / this.cellSize, 0, rows - 1) * cols + SorrowMIDlet.clamp(x / this.cellSize, 0, cols - 1);
      short tile = this.tileSets[0][index + this.layerCols[0]];
      short hit = this.tileIndex[index + this.layerCols[0]];
      this.tileSets[0][index] = tile;
      this.tileIndex[index] = hit;
      if (this.countBlockedRows(x, y - this.cellSize) != 4) {
         this.tileSets[0][index - this.layerCols[0]] = tile;
         this.tileIndex[index - this.layerCols[0]] = hit;
      }

   }

   /**
    * Samples a 4 by 4 grid, margin apart, from world (x, y) and counts how many of the four sample
    * rows hold a hit value with 1 or 2 set, giving 0 to 4.
    */
   private int countBlockedRows(int x, int y) {
      int count = 0;

      for (int dy = 0; dy < this.margin << 2; dy += this.margin) {
         int blocked = 0;

         for (int dx = 0; dx < this.margin << 2; dx += this.margin) {
            if ((this.tileValueAt(x + dx, y + dy) & 3) != 0) {
               blocked = 1;
            }
         }

         if (blocked != 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Side 1 matches any exit in page row row whose column is not -1; side -1 matches only
    * left-edge exits with column -1.
    */
   private boolean hasExitAt(int side, int row) {
      for (int n = 0; n < this.objectCount; ++n) {
         int col = this.objects[n << 2];
         if (this.objects[(n << 2) + 1] == row && (side == 1 && col != -1 || side == -1 && col == -1)) {
            return true;
         }
      }

      return false;
   }

   /**
    * For a loaded world, scans every level's exits and sets the position byte to 127 where the
    * type matches and the sub value equals target, or for any sub value when target is -1;
    * unloaded worlds are left as they are.
    */
   private void removeExits(int world, int target, int type) {
      byte levels = worldLevelCounts[world];
      if ((this.removedWorlds & 1 << world) == 0) {
         for (int level = 0; level < levels; ++level) {
            int offset = this.findObjectOffset(world, level);
            int exits = this.worldData[world][offset + 4] >> 4 & 15;
            offset += 5;

            for (int exit = 0; exit < exits; ++exit) {
               if (type == this.worldData[world][offset + 1] && (target == this.worldData[world][offset + 2] || target == -1)) {
                  this.worldData[world][offset] = 127;
                  this.worldData[world][offset] = 127;
               }

               offset += 7;
            }
         }
      }

   }

   /**
    * Calls removeExits once per flat index 0 to 289, so each loaded world is patched many times
    * over with the same result.
    */
   private void removeWorld(int type) {
      for (int n = 0; n < 290; ++n) {
         int world = decodeLevelId(n) >> 16 & 0xffff;
         if ((this.removedWorlds & 1 << world) == 0) {
            this.removeExits(world, -1, type);
         }
      }

   }

   /**
    * Builds a 256-color palette and one 24x24 sprite per entry of tiles. The palette file starts
    * with a big-endian offset to its color data; from byte 4 come entries of a scene byte, a byte
    * with the set in the low nibble and a count in the high nibble, then that many palette
    * numbers, searched until scene and set match.
    */
   private void loadTileSet(short[] tiles, int count, int blockSet, int sceneId) {
      byte[] palette = new byte[768];
      int paletteOffset = 0;
      GameScreen.midlet.setBasePath("");
      byte[] palettes = new byte[this.midlet.readEntry((String)null, "pal_lib_v1.col", (byte[])null, true, 0, 0)];
      this.midlet.readEntry(null, "pal_lib_v1.col", palettes, false, 0, 0);
      int colorBase = ((palettes[0] & 255) << 8) + (palettes[1] & 255);
      String prefix = "" + (blockSet / 10) + (blockSet % 10);
      String cellName = prefix + "_6x6.csr";
      byte[] cells = new byte[this.midlet.readEntry((String)null, cellName, (byte[])null, true, 0, 0)];
      this.midlet.readEntry(null, cellName, cells, false, 0, 0);
      // The cell file name already uses 16; only the palette search treats set 16 as set 0.
      if (blockSet == 16) {
         blockSet = 0;
      }

      int pos = 4;
      int entryCount = 0;
      int entryScene;
      int entrySet;
      do {
         pos += entryCount;
         entryScene = palettes[pos++] & 255;
         entrySet = palettes[pos] & 15;
         entryCount = palettes[pos++] >> 4 & 15;
      } while (entryScene != sceneId || entrySet != blockSet);

      for (int n = 0; n < entryCount; ++n) {
         int paletteIndex;
         // Each palette number selects 32 bytes, sixteen 16-bit colors; 255 leaves those sixteen
         // entries at zero. A color's low five bits become the first byte, bits 5 to 9 the second
         // and bits 10 to 14 the third, each shifted up by 3.
         if ((paletteIndex = palettes[pos++] & 255) != 255) {
            int src = (paletteIndex << 5) + colorBase;

            for (int c = 0; c < 16; ++c) {
               int color = ((palettes[src++] & 255) << 8) + (palettes[src++] & 255);
               palette[paletteOffset++] = (byte)(color << 3 & 248);
               palette[paletteOffset++] = (byte)(color >> 2 & 248);
               palette[paletteOffset++] = (byte)(color >> 7 & 248);
            }
         } else {
            paletteOffset += 48;
         }
      }

      SorrowMIDlet.collectGarbage();
      String modelName = prefix + "_b2.mod";
      byte[] blocks = new byte[this.midlet.readEntry((String)null, modelName, (byte[])null, true, 0, 0)];
      this.midlet.readEntry(null, modelName, blocks, false, 0, 0);
      // 576 bytes per slot, one 24x24 tile of 8-bit palette indices.
      byte[] pixels = new byte[count * 576];

      for (int n = 0; n < count; ++n) {
         // Slots holding -1 are the unused tail of the unique list; the low 14 bits select the
         // block and the top two bits the flip.
         if (tiles[n] != -1) {
            this.midlet.yieldThread();
            this.decodeTile(blocks, tiles[n] & 16383, cells, pixels, n, tiles[n] & 49152);
         }
      }

      SorrowMIDlet.collectGarbage();
      int sprite = 0;

      // The loop leaves count at 1, so the last sprite is also 24 tall: with 5 tiles, slots 0 to 3
      // come from the loop and slot 4 after it.
      for (; count > 1; --count) {
         this.spriteIds[sprite] = this.bind.buildSprites(24, 24, 256, pixels, palette, 16, 0, sprite * 24 * 24, 0, false, 0, true);
         ++sprite;
      }

      this.spriteIds[sprite] = this.bind.buildSprites(24, count * 24, 256, pixels, palette, 16, 0, sprite * 24 * 24, 0, false, 0, true);
      SorrowMIDlet.collectGarbage();
   }

   /**
    * Paints one 24x24 tile into pixels at slot*576 from 16 cells of 6x6 pixels. The block record
    * at 4+block*32 holds 16 two-byte entries with flip in bits 6 and 7, palette row in bits 2 to 5
    * and a 10-bit cell number; a cell is 18 bytes, three per line. Block 0 leaves the slot as it
    * was.
    */
   private void decodeTile(byte[] blocks, int block, byte[] cells, byte[] pixels, int slot, int flip) {
      int rowStep = 4;
      if (block == 0) {
         return;
      }

      int mirror = (flip >> 14) & 3;
      int rowStart;
      int colStep;
      // Tile flip value 2 walks cells right to left and value 1 bottom to top (rowStart+12, step
      // -4); each cell's own flip is combined with the tile's by XOR.
      if ((mirror & 2) != 0) {
         rowStart = 3;
         colStep = -1;
      } else {
         rowStart = 0;
         colStep = 1;
      }

      if ((mirror & 1) != 0) {
         rowStart += 12;
         rowStep = -4;
      }

      int base = 0 * 24 + slot * 24 * 24;
      int src = 4 + (block << 5);

      for (int row = 0; row < 4; ++row) {
         int cell = rowStart;

         for (int col = 0; col < 4; ++col) {
            int cellFlip = blocks[src] >> 6 ^ mirror;
            int paletteRow = blocks[src] >> 2 & 15;
            int cellIndex = ((blocks[src++] & 3) << 8) + (blocks[src++] & 255);
            int cellPos = cellIndex * 18;
            int colorBase = paletteRow << 4;
            // Cell c starts at x (c%4)*6 and y (c/4)*6 in the tile, so cell 5 starts at 6+144 =
            // 150.
            int dst = base + (cell % 4 * 6 + cell / 4 * 6 * 24);
            int lineStep;
            // A vertical flip starts at the cell's last line, 5*24 = 120 further on, and steps
            // back a line each time.
            if ((cellFlip & 1) != 0) {
               lineStep = -24;
               dst += 120;
            } else {
               lineStep = 24;
            }

            // Each 6x6 cell holds two 4-bit pixels per byte
            if ((cellFlip & 2) != 0) {
               for (int line = 0; line < 6; ++line) {
                  byte pair01 = cells[cellPos++];
                  pixels[dst + 5] = (byte)((pair01 >> 4 & 15) + colorBase);
                  pixels[dst + 4] = (byte)((pair01 & 15) + colorBase);
                  byte pair23 = cells[cellPos++];
                  pixels[dst + 3] = (byte)((pair23 >> 4 & 15) + colorBase);
                  pixels[dst + 2] = (byte)((pair23 & 15) + colorBase);
                  byte pair45 = cells[cellPos++];
                  pixels[dst + 1] = (byte)((pair45 >> 4 & 15) + colorBase);
                  pixels[dst] = (byte)((pair45 & 15) + colorBase);
                  dst += lineStep;
               }
            } else {
               for (int line = 0; line < 6; ++line) {
                  byte pair01 = cells[cellPos++];
                  pixels[dst] = (byte)((pair01 >> 4 & 15) + colorBase);
                  pixels[dst + 1] = (byte)((pair01 & 15) + colorBase);
                  byte pair23 = cells[cellPos++];
                  pixels[dst + 2] = (byte)((pair23 >> 4 & 15) + colorBase);
                  pixels[dst + 3] = (byte)((pair23 & 15) + colorBase);
                  byte pair45 = cells[cellPos++];
                  pixels[dst + 4] = (byte)((pair45 >> 4 & 15) + colorBase);
                  pixels[dst + 5] = (byte)((pair45 & 15) + colorBase);
                  dst += lineStep;
               }
            }

            cell += colStep;
         }

         rowStart += rowStep;
      }
   }

   /**
    * Loads layer 0 of the current room: scene word, block image, screen record, collision tiles,
    * tile numbers, sprites and hit library, then derives the scroll limits and the start height
    * and sets loaded.
    */
   final void loadBlock() {
      this.usedLayers = 0;
      byte level = GameScreen.levelIndex;
      byte world;
      int sceneIndex = flatIndex(world = GameScreen.worldIndex, level);
      short scene;
      if (world == 0) {
         scene = sceneTable[sceneIndex];
      } else {
         scene = sceneTable[level + worldLevelCounts[0]];
      }

      int blockSet = scene >> 10 & 63;
      int sceneId = scene & 63;
      int group;
      GameScreen.sceneGroup = (byte)(group = scene >> 6 & 15);
      GameScreen.sceneId = (byte)sceneId;
      this.usableTile = true;
      int sceneKey = GameScreen.sceneId;
      // Only worlds 0 and 9 check blockedTypes.
      if (GameScreen.worldIndex == 0 || GameScreen.worldIndex == 9) {
         if (GameScreen.sceneGroup == 9) {
            sceneKey += 64;
         }

         for (int n = 0; n < blockedTypes.length; ++n) {
            if (blockedTypes[n] == sceneKey) {
               this.usableTile = false;
            }
         }
      }

      GameScreen.midlet.setBasePath("");
      String blockName;
      // Block set 16 shares the block0 image.
      if (blockSet == 16) {
         blockName = "block0";
      } else {
         blockName = "block" + blockSet;
      }

      this.blockImage = this.bind.loadPngImage((String)null, blockName);
      GameScreen.flagHidden = this.isSpecialTile(flatIndex(world, level));
      this.margin = this.cellSize >> 2;
      GameScreen.midlet.setBasePath("");
      String screenName = "" + (blockSet / 10) + (blockSet % 10) + "_v1.srn";
      // The screen file is indexed only when the block set changes.
      if (blockSet != this.lastLevel) {
         byte[] data = new byte[this.midlet.readEntry((String)null, screenName, (byte[])null, true, 0, 0)];
         this.midlet.readEntry(null, screenName, data, false, 0, 0);

         for (int layer = 0; layer < 3; ++layer) {
            this.layerTileCounts[layer] = 0;
         }

         // Index every screen in the file as (key, offset) pairs
         int entry = 0;
         // A record is an 8-byte header plus two shorts per layer-0 cell and one per cell of
         // layers 1 and 2, so each step uses the counts just read from that record's own header;
         // with all counts zero the first pos is 0. The size byte holds columns/8 in bits 3 to 6
         // and rows/8 in bits 0 to 2, so 0x22 gives 32 by 16.
         for (int pos = -8 + ((this.layerTileCounts[0] << 2) + (this.layerTileCounts[1] << 1) + (this.layerTileCounts[2] << 1) + 8); pos < data.length; pos += (this.layerTileCounts[0]
               << 2) + (this.layerTileCounts[1] << 1) + (this.layerTileCounts[2] << 1) + 8) {
            int entryId = data[pos + 1] & 127;
            byte entryGroup = data[pos];
            this.blockIndex[entry++] = (entryGroup & 0xffff) + ((entryId & 0xffff) << 16);
            this.blockIndex[entry++] = pos;

            for (int layer = 0; layer < 3; ++layer) {
               byte size;
               if ((size = data[pos + 2 + (layer << 1)]) != 0) {
                  this.layerTileCounts[layer] = ((size >> 3 & 15) << 3) * ((size & 7) << 3);
               } else {
                  this.layerTileCounts[layer] = 0;
               }
            }
         }

         // The end marker sits in the offset slot of the pair after the last, so each record's
         // length is the next offset minus its own.
         this.blockIndex[entry + 1] = data.length;
         SorrowMIDlet.collectGarbage();
         this.lastLevel = blockSet;
      }

      int entry = 0;
      int entryId;
      int entryGroup;
      // Linear search for id and group; after the match, entry-1 holds the record's offset and
      // entry+1 the next record's.
      do {
         int key = this.blockIndex[entry];
         entryId = key >> 16 & 0xffff;
         entryGroup = key & 0xffff;
         entry += 2;
      } while (entryId != sceneId || entryGroup != group);

      int start = this.blockIndex[entry - 1];
      int length;
      byte[] data = new byte[length = this.blockIndex[entry + 1] - this.blockIndex[entry - 1]];
      // Only that record is read from the file.
      this.midlet.readEntry(null, screenName, data, false, length, start);

      for (int layer = 0; layer < 3; ++layer) {
         byte size;
         if ((size = data[2 + (layer << 1)]) != 0) {
            this.layerCols[layer] = (size >> 3 & 15) << 3;
            this.layerRows[layer] = (size & 7) << 3;
            if (layer == 0) {
               this.pageColumns = this.layerCols[layer] >> 3;
               this.levelRows = this.layerRows[layer] >> 3;
            }

            this.blockCols[layer] = this.layerCols[layer] >> 3;
            this.blockRows[layer] = this.layerRows[layer] >> 3;
            this.layerTileCounts[layer] = this.layerCols[layer] * this.layerRows[layer];
            ++this.usedLayers;
         } else {
            this.layerTileCounts[layer] = 0;
         }
      }

      this.tileSets = null;
      // One slot only: layers 1 and 2 are counted but never loaded.
      this.tileSets = new short[1][];

      for (int layer = 0; layer < 1; ++layer) {
         this.tileSets[layer] = null;
         if (this.layerTileCounts[layer] != 0) {
            this.tileSets[layer] = new short[this.layerTileCounts[layer]];
            if (layer == 0) {
               this.pixelWidth = this.layerCols[0] * this.cellSize;
               this.pixelHeight = this.layerRows[0] * this.cellSize;
            }

            this.animType[layer] = data[3 + (layer << 1)] & 31;
         }
      }

      this.tileIndex = new short[this.layerTileCounts[0]];

      // The first layerTileCounts[0] shorts after the header are collision tile numbers; the drawn
      // tile numbers follow them.
      for (int n = 0; n < this.layerTileCounts[0] << 1; n += 2) {
         this.tileIndex[n >> 1] = (short)(((data[n + 8] & 255) << 8) + (data[n + 9] & 255));
      }

      int pos = 8 + (this.layerTileCounts[0] << 1);

      for (int layer = 0; layer < 1; ++layer) {
         if (this.layerTileCounts[layer] != 0) {
            this.frameWidths[layer] = this.readTileIndices(layer, data, pos);
            this.frameHeights[layer] = this.frameWidths[layer] & 0xffff;
            this.frameWidths[layer] >>= 16;
            pos += this.layerTileCounts[layer] << 1;
         }
      }

      SorrowMIDlet.collectGarbage();
      int total = 0;

      for (int layer = 0; layer < 1; ++layer) {
         total += this.layerTileCounts[layer];
      }

      // Collect the distinct tiles used, then remap the layers onto that list
      short[] unique;
      // Slot 0 is reserved for tile 0 and -1 marks free slots.
      SorrowMIDlet.fillShorts(unique = new short[total], (short)-1);
      unique[0] = 0;
      int uniqueCount = 1;

      for (int layer = 0; layer < 1; ++layer) {
         short[] tiles = this.tileSets[layer];

         for (int n = 0; n < this.layerTileCounts[layer]; ++n) {
            int m;
            for (m = 0; unique[m] != tiles[n] && m < uniqueCount; ++m) {
            }

            if (m == uniqueCount) {
               unique[uniqueCount++] = tiles[n];
            }
         }
      }

      // frameCounter keeps the largest unique tile count seen.
      if (uniqueCount > this.bind.frameCounter) {
         this.bind.frameCounter = uniqueCount;
      }

      this.loadTileSet(unique, uniqueCount, blockSet, sceneId);

      // Each tile number becomes its slot in unique, which is also its sprite slot: [0,7,7,3]
      // gives unique [0,7,3] and tiles [0,1,1,2].
      for (int layer = 0; layer < 1; ++layer) {
         short[] tiles = this.tileSets[layer];

         for (int n = 0; n < this.layerTileCounts[layer]; ++n) {
            int m = 0;
            short tile = tiles[n];
            for (; unique[m] != tile; ++m) {
            }

            tiles[n] = (short)m;
         }
      }

      SorrowMIDlet.collectGarbage();
      // With an eight-cell view, maxScrollX is 7 cells; maxX leaves 7.5 cells of the level in view
      // and maxY 8 cells, both floored at 0, and minY is one cell when the map is taller than one
      // page.
      this.viewPixelWidth = (this.viewCols - 1) * 24;
      this.maxScrollX = (this.viewCols - 1) * this.cellSize;
      this.centerX = this.bind.screenWidth - this.viewPixelWidth >> 1;
      this.startScrollX = 0;
      this.bottomOffset = (this.viewRows - 1) * 24;
      this.viewPixelHeight = (this.viewRows - 1) * this.cellSize;
      this.viewSpan = this.viewRows * this.cellSize;
      this.maxX = this.layerCols[0] * this.cellSize - this.maxScrollX - (this.cellSize >> 1);
      this.mapHeight = this.layerRows[0] * this.cellSize;
      this.maxY = this.layerRows[0] * this.cellSize - this.viewSpan;
      if (this.maxY < 0) {
         this.maxY = 0;
      }

      if (this.maxX < 0) {
         this.maxX = 0;
      }

      if (this.levelRows > 1) {
         this.minY = this.cellSize;
      } else {
         this.minY = 0;
      }

      this.tileSize = this.cellSize << 3;
      // dataOffset and currentWorld tie the following exit parse and tryInteract to this room.
      this.dataOffset = this.findObjectOffset(GameScreen.worldIndex, GameScreen.levelIndex);
      this.currentWorld = GameScreen.worldIndex;
      GameScreen.midlet.setBasePath("");
      this.hitData = new byte[this.midlet.readEntry((String)null, "hit_lib_v1.hit", (byte[])null, true, 0, 0)];
      this.midlet.readEntry(null, "hit_lib_v1.hit", this.hitData, false, 0, 0);
      // Needs hitData, the layer sizes and tileIndex, all set above.
      this.startIndex = this.findGround(this.pixelWidth >> 1, this.pixelHeight - (this.cellSize << 1), false);
      this.loaded = true;
   }

   /**
    * Draws viewCols sprites rightward from (x, y), x wrapping at the buffer width and index taken
    * modulo tileCount.
    */
   private void drawRow(int x, int y, int index, short[] tiles, int wrapWidth, int tileCount) {
      for (int n = 0; n < this.viewCols; ++n) {
         index %= tileCount;
         this.bind.drawSprite(this.spriteIds[tiles[index++]], x, y);
         x += 24;
         if (x >= wrapWidth) {
            x -= wrapWidth;
         }
      }

   }

   /**
    * Draws viewRows sprites downward from (x, y), index advancing by stride, the layer's column
    * count, modulo tileCount, and y wrapping at the buffer height.
    */
   private void drawColumn(int x, int y, int index, short[] tiles, int wrapHeight, int stride, int tileCount) {
      for (int n = 0; n < this.viewRows; ++n) {
         int wrapped = index % tileCount;
         this.bind.drawSprite(this.spriteIds[tiles[wrapped]], x, y);
         y += 24;
         if (y >= wrapHeight) {
            y -= wrapHeight;
         }

         index = wrapped + stride;
      }

   }
}
