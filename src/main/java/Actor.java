/*
 * Runs every moving or interactive object of a level with one class: the player, enemies, movers
 * (platforms, gates and crushers), collectibles, levers, shots and debris. The kind lives in the
 * upper bits of type (type >> 5). loadActorTable fills static per-type tables once, and readActor
 * builds each instance from those tables plus its own stream record. Each kind has its own update
 * method, which skips work until updateDelay has passed since lastUpdate on the
 * SoundCanvas.lastFrameTime clock. The player's update runs the setState machine, applies gravity
 * and then acts on the static flags, platform and touchedEnemy fields left by detectCollisions,
 * while movers carry the player through lastPlatform. saveState and loadState write and read
 * matching per-kind records.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One object of any kind; which fields matter depends on the kind, e.g. movePos, minPos and maxPos
 * only for enemies, movers and levers, fromPlayer only for shots.
 */
class Actor {
    // bounding box
    int posX;
    int posY;
    int width;
    int height;
    /**
     * Recomputed from overlap with the camera view by most update methods; the platform, enemy and
     * gate scans skip actors whose flag is false.
     */
    boolean visible = true;
    /**
     * Time of the last processed step on the SoundCanvas.lastFrameTime clock; pushing it forward
     * delays the next step, as handleEvent does for movers.
     */
    long lastUpdate;
    /**
     * Minimum time between processed steps, taken from the fourth short of the type's table row.
     */
    int updateDelay;
    /**
     * Sprite used for drawing and collision; tests change its bounds temporarily, and a shot sets
     * it to null when it removes itself.
     */
    Sprite frame;
    /**
     * Indexed by action: the player uses 0-8 facing right and 9-17 facing left, enemies 0-4 and
     * 5-9, and shots 0 for impact and 1 for flight.
     */
    int[][] frameSets; // action frame sequences
    /**
     * Type id from the tables; the kind is type >> 5, so an id of 100 gives kind 3.
     */
    short type;
    // information for state control
    int state;
    /**
     * Mover state saved when handleEvent stops the path, restored on resume.
     */
    int prevState;
    // movement path limits
    int minPos; // lower limit of the path on x or y
    /**
     * For a lever, maxPos is the index of its platform in GameState.platforms.
     */
    int maxPos; // upper limit of the path on x or y
    /**
     * For movers, true while heading toward minPos (state 1); loadFromStream derives state from
     * it.
     */
    boolean facingLeft;
    // projectile spawn info
    long spawnTime;
    /**
     * Milliseconds between enemy shots, from the type's sixth short.
     */
    short actionDelay;
    /**
     * Table index of the shot type fired by this actor; enemies fire only when it is not -1, which
     * findActorIndex returns for an unregistered id.
     */
    short actionIndex;
    /**
     * Processed steps since the last animation restart; states compare it with getFrameCount to
     * detect the end of an animation.
     */
    int animTicks;
    // projectile only: true when fired by the player
    boolean fromPlayer;
    // velocity in pixels/update
    byte velX;
    /**
     * Player and shot vertical speed; for enemies the absolute step along the path; for kinds 3
     * and 4 also the top inset of the collision box.
     */
    byte velY;
    // lookup for actor data read from the object pak
    static short[] typeIds;
    /**
     * Per type: sprite id, width, height, update interval, then the kind's extra shorts.
     */
    static short[][] actorData;
    /**
     * Extra bytes per type, or null when the kind has none.
     */
    static byte[][] actorBytes;
    /**
     * Frame sequences per type, or null when the type lists none.
     */
    static int[][][] actorRegions;
    // number of extra bytes per actor kind
    static byte[] byteCounts = {
        0, 1, 0, 2, 2, 4, 0,
        0, 0, 1, 1
    };
    // number of extra shorts per actor kind (added to the 4 base shorts)
    static byte[] shortCounts = {
        1, 2, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    };
    /**
     * Position along the path on the axis of motion, copied into posX or posY after each step.
     */
    int movePos; // current position
    /**
     * Player y before the last gravity step; posY > prevY means the player moved down.
     */
    static int prevY;
    static boolean upKey;
    /**
     * Coins are ammunition: an attack needs at least one, and the finished attack animation spends
     * one.
     */
    static short coins;
    static short gems;
    /**
     * Incremented for each enemy killed by a stomp or by a player shot.
     */
    static short kills;
    // used to track player input
    static boolean leftKey;
    static boolean rightKey;
    static boolean fireKey;
    static boolean jumpKey;
    // result of the player's collision tests
    static int flags;
    /**
     * Set by detectCollisions. FLAG_MOVING_PLATFORM is contact with any mover, gate or crusher.
     */
    static final int FLAG_TILE = 0x1,
                     FLAG_MOVING_PLATFORM = 0x2,
                     FLAG_PLATFORM_SIDE = 0x4,
                     FLAG_CRUSHER_INSIDE = 0x8,
                     FLAG_PLATFORM_TOP = 0x10,
                     FLAG_CEILING = 0x20,
                     FLAG_FLOOR = 0x40,
                     FLAG_LEFT_WALL = 0x80,
                     FLAG_RIGHT_WALL = 0x100,
                     FLAG_ENEMY = 0x200,
                     FLAG_ENEMY_STOMPED = 0x400;
    /**
     * Tile row hit by the last floor or ceiling probe, used to snap posY.
     */
    static int groundRow;
    /**
     * Tile column hit by the last wall probe, used to snap posX.
     */
    static int wallCol;
    /**
     * First visible platform overlapping the body box in the last test, or null.
     */
    static Actor platform;
    /**
     * Platform the player stood on in the previous step; a mover moves the player along only when
     * it equals this, and update clears it when the player is not on a top.
     */
    static Actor lastPlatform;
    /**
     * First visible enemy overlapping the body box; cleared after a stomp.
     */
    static Actor touchedEnemy;
    // height at which the camera is released after a jump
    static int jumpY;
    // actor kind, stored in the upper bits of type
    final static short ACTOR_PLAYER = 0,
                       ACTOR_ENEMY = 1,
                       ACTOR_VERTICAL_PLATFORM = 3,
                       ACTOR_HORIZONTAL_PLATFORM = 4,
                       ACTOR_COIN = 6,
                       ACTOR_GEM = 7,
                       ACTOR_LEVER = 8,
                       ACTOR_GATE = 9,
                       ACTOR_CRUSHER = 10;
    /**
     * Creates a new actor instance.
     * @param src the tile set containing the animation frame images
     * @param w the actor width
     * @param h the actor height
     */
    Actor(TileSet src, int w, int h) {
        width = w;
        height = h;
        // The sprite has the actor's size, so a new sprite's bounds start as the whole actor.
        frame = new Sprite(src, w, h);
    }
    
    /**
     * Switches the player to action 0-10, choosing the right-facing sequence or the one 9 higher
     * for facing left, and resetting animTicks where the new animation must be timed. Actions 8, 9
     * and 10 fall back on other actions. Every call resets velX to 4, the walk speed in pixels per
     * step.
     */
    void setState (int action) {
        velX = 4;
        switch (action) {
        case 0: // idle
            frame.setFrameSequence(frameSets[facingLeft ? 10 : 1]);
            state = 0;
            break;
        case 1: // walk
            frame.setFrameSequence(frameSets[facingLeft ? 9 : 0]);
            state = 1;
            break;
            
        case 2: // turn around
            frame.setFrameSequence(frameSets[facingLeft ? 12 : 3]);
            state = 2;
            animTicks = 0;
            break;
            
        case 3: // death
            frame.setFrameSequence(frameSets[facingLeft ? 16 : 7]);
            velY = -19;
            state = 3;
            GameState.lastTickTime = SoundCanvas.lastFrameTime;
            animTicks = 0;
            if (GameState.soundEnabled) {
                SoundCanvas.playSound(2);
            }
            SoundCanvas.idle();
            break;
        
        case 4: // attack
            // set collider frame to test for conflicts
            frame.setBounds(17, 9, 16, 41);
            // A hazard overlapping the body box comes before shooting: it becomes
            // GameState.focusActor, GameState.mode is set to 10, and no attack starts.
            for (int i = GameState.hazardCount - 1; i >= 0; i--) {
                if (frame.collidesWith(GameState.hazards[i].frame, false)) {
                    GameState.focusActor = GameState.hazards[i];
                    GameState.lastTickTime = SoundCanvas.lastFrameTime;
                    GameState.mode = 10;
                    GameState.introStep = 0;
                    return;
                }
            }
            // With no coins the call changes nothing and the current state stays.
            if (coins > 0) {
                frame.setFrameSequence(frameSets[facingLeft ? 11 : 2]);
                state = 4;
                animTicks = 0;
            }
            break;
            
        case 5: // jump start
            if (leftKey) {
                facingLeft = true;
            }
            if (rightKey) {
                facingLeft = false;
            }
            // A jump can start only while velY is zero; without a direction key it uses the
            // standing sequence (8 or 17), otherwise the running one (5 or 14).
            if (velY == 0) {
                if (!leftKey && !rightKey) {
                    frame.setFrameSequence(frameSets[facingLeft ? 17 : 8]);
                } else {
                    frame.setFrameSequence(frameSets[facingLeft ? 14 : 5]);
                }
                state = 5;
                animTicks = 0;
                return;
            }
            // While already moving vertically, a held direction key turns this into walking; with
            // none the call is ignored.
            if (!leftKey && !rightKey) {
                break;
            }
            setState(1);
            break;
        
        case 6: // airborne
            // Only update calls this, when animTicks equals the jump-start frame count, so
            // animTicks - 1 is that animation's last entry, which stays shown through the air.
            frame.setFrameSequence(new int[] {frame.frameSequence[animTicks - 1]});
            velX = 4;
            // Gravity runs later in the same step, so the moves are -17, -15 ... -1: nine steps
            // and 81 pixels up before the descent.
            velY = -19;
            state = 6;
            // camera stays locked until the player is back at this height
            jumpY = posY;
            GameState.cameraLocked = true;
            break;
                
        case 7: // land
            frame.setFrameSequence(frameSets[facingLeft ? 15 : 6]);
            state = 7;
            animTicks = 0;
            GameState.cameraLocked = false;
            break;
            
        case 8:
            // Walk frames are set only when not already walking, so a walk animation in progress
            // is not restarted.
            if (state != 1) {
                setState(1);
            }
            // State 8 keeps moving like walking until update finds posX % 8 <= 3, then goes idle.
            state = 8;
            break;
        
        case 9: // walk right, turning first if needed
            // Facing the wrong way means a turn first; the turn ends in walking only if the key is
            // still held.
            setState(facingLeft ? 2 : 1);
            break;
            
        case 10: // walk left, turning first if needed
            setState(facingLeft ? 1 : 2);
            break;
        }
    }

    /**
     * Advances the player one step: animation and state handling, then gravity, then the response
     * to the flags from detectCollisions, then camera unlock and the fall-out check. Collisions
     * are tested at the position reached after the horizontal move and gravity, and the snaps here
     * overwrite that position.
     */
    void update () {
        if (SoundCanvas.lastFrameTime - lastUpdate < updateDelay) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        // idle character animates only every 32 ticks
        if ((animTicks & 0x1F) == 0 || state != 0) {
            frame.nextFrame();
        }
        animTicks++;

        switch (state) {
        case 1: // walk
            moveHorizontal();
            break;
        case 2: // turn around
            // The turn runs two passes of its animation: at the first frame count the facing flips
            // and the second half (4 or 13) starts, and at twice the count it ends.
            if (animTicks == frame.getFrameCount()) {
                facingLeft = !facingLeft;
                frame.setFrameSequence(frameSets[facingLeft ? 13 : 4]);
            }
            if (animTicks == (frame.getFrameCount() << 1)) {
                // Walk on only if the key for the new facing is still held, otherwise go idle.
                setState(facingLeft && leftKey || !facingLeft && rightKey ? 1 : 0);
            }
            break;
        case 3: // dead
            // One step before the end, animTicks is stepped back so this branch repeats each step
            // and the frame stays on the second-to-last entry.
            if (animTicks == frame.getFrameCount() - 1) {
                animTicks--;
                // freeze character on last frame of "dead" animation
                frame.currentFrame = frame.frameSequence[frame.getFrameCount() - 2];
            }
            break;
        case 4: // attack
            // The shot leaves only when the attack animation completes, so the coin is spent then,
            // not when the attack starts.
            if (animTicks == frame.getFrameCount()) {
                coins--;
                spawnProjectile();
                setState(0);
                break;
            }
            break;
        case 5: // jump start
            if (animTicks == frame.getFrameCount()) {
                setState(6);
            }
            break;
        case 6: // airborne
            if (leftKey || rightKey) {
                moveHorizontal();
            }
            break;
        case 7: // land
            if (animTicks == frame.getFrameCount()) {
                // After landing, up starts another jump, and left or right walks with a turn if
                // needed.
                if (upKey) {
                    setState(5);
                    break;
                } else if (leftKey) {
                    setState(10);
                    break;
                } else if (rightKey) {
                    setState(9);
                    break;
                }
                setState(0);
            }
            break;
        case 8:
            moveHorizontal();
            // E.g. posX 36 gives 4 and keeps sliding, posX 40 gives 0 and stops; moveHorizontal
            // keeps posX at 0 or above.
            if (posX % 8 <= 3) {
                setState(0);
            }
            break;
        }
        applyGravity();
        if (detectCollisions()) {
            if ((flags & FLAG_TILE) != 0) {
                // Cleared after a ceiling hit so the wall snaps below are skipped in that step.
                boolean frameTouched = true;
                if ((flags & FLAG_CEILING) != 0) {
                    // hit a tile from below
                    velY = 0;
                    // Puts the top just under the ceiling tile: with originY 0, tileHeight 16 and
                    // row 3, posY becomes 64.
                    posY = GameState.layerBack.originY + (groundRow + 1) * GameState.layerBack.tileHeight;
                    frameTouched = false;
                } else if ((flags & FLAG_FLOOR) != 0) {
                    // landed on a tile
                    velY = 0;
                    // Puts the feet on top of the floor tile: with originY 0, tileHeight 16, row
                    // 10 and height 50, posY becomes 110.
                    posY = GameState.layerBack.originY + groundRow * GameState.layerBack.tileHeight - height;
                    if (state == 3) {
                        // stick to last death frame
                        frame.currentFrame = frame.frameSequence[frame.getFrameCount() - 1];
                    } else  if (posY > prevY && (flags & FLAG_PLATFORM_TOP) == 0) {
                        setState(7);
                    }
                }
                // Wall snaps apply only while walking, sliding to a stop (8), idle or airborne.
                if (frameTouched && (state == 1 || state == 8 || state == 0 || state == 6)) {
                    if ((flags & FLAG_LEFT_WALL) != 0 && facingLeft) {
                        // Places the body box, which starts 17 pixels into the sprite, against the
                        // right side of the wall tile.
                        posX = GameState.layerBack.originX + (wallCol + 1) * GameState.layerBack.tileWidth - 17;
                        // The floor snap can lift posY above prevY onto the wall tile's top;
                        // moving down one tile cancels that so the player stops at the wall.
                        if ((flags & FLAG_FLOOR) != 0 && posY < prevY) {
                            posY += GameState.layerBack.tileHeight;
                        }
                        setState(0);
                    } else if ((flags & FLAG_RIGHT_WALL) != 0 && !facingLeft) {
                        // Places the body box, which ends 33 pixels into the sprite, just left of
                        // the wall tile.
                        posX = GameState.layerBack.originX + wallCol * GameState.layerBack.tileWidth - 34;
                        if ((flags & FLAG_FLOOR) != 0 && posY < prevY) {
                            posY += GameState.layerBack.tileHeight;
                        }
                        setState(0);
                    }
                }
            }
            if ((flags & FLAG_MOVING_PLATFORM) != 0) {
                if ((flags & FLAG_PLATFORM_TOP) != 0) {
                    // ride on top of the platform
                    posY = platform.posY + platform.velY - height;
                    if (lastPlatform != platform) {
                        // Only the first contact with a platform changes state: landing when
                        // falling faster than 4, else idle.
                        setState(velY > 4 ? 7 : 0);
                    }
                    GameState.cameraLocked = false;
                    lastPlatform = platform;
                    velY = 0;
                }
                if ((flags & FLAG_PLATFORM_SIDE) != 0) {
                    // Compares the platform's centre, offset by half of 50, with posX; e.g. a
                    // platform at 100 of width 30 and posX 120 give 90 - 120 = -30, so the
                    // platform is on the left.
                    int moveDelta = platform.posX - posX + (platform.width - 50 >> 1);
                    if (facingLeft && moveDelta < 0) {
                        // Facing left into a platform on the left puts the player against its
                        // right side.
                        posX = platform.posX + platform.width - 17;
                        setState(0);
                    }
                    if (!facingLeft && moveDelta > 0) {
                        // Facing right into a platform on the right puts the player 34 pixels
                        // before its left side.
                        posX = platform.posX - 34;
                        setState(0);
                    }
                }
                // A crusher's inner area kills the player only while GameState.showHud is
                // set.
                if ((flags & FLAG_CRUSHER_INSIDE) != 0 && GameState.showHud) {
                    setState(3);
                }
            }
            if ((flags & FLAG_ENEMY) != 0) {
                // A stomp kills the enemy, clears touchedEnemy and bounces the player up at -9.
                if ((flags & FLAG_ENEMY_STOMPED) != 0) {
                    // landed on the enemy's head
                    kills++;
                    touchedEnemy.setPhase(3);
                    touchedEnemy = null;
                    velY = -9;
                } else {
                    // Side contact kills the player only while GameState.showHud is set.
                    if (GameState.showHud) {
                        setState(3);
                    }
                }
            }
        }
        // Clearing lastPlatform makes the next landing on any platform count as a new contact.
        if ((flags & FLAG_PLATFORM_TOP) == 0) {
            lastPlatform = null;
        }
        // The camera unlocks once the player is back at or below the takeoff height, or more than
        // 9 pixels above the camera top.
        if (GameState.cameraLocked && (jumpY <= posY || posY + 9 < GameState.cameraY)) {
            GameState.cameraLocked = false;
        }
        frame.setPosition(posX, posY);
        // Falling below the layer kills the player; the state check stops death from restarting
        // every step.
        if (posY > GameState.layerBack.pixelHeight && state != 3) {
            setState(3);
        }
    }
    
    /**
     * Adds 2 to velY and caps downward speed at 8 per step, saves prevY, then moves posY and
     * frame.y together. Upward speeds are not capped, so jumps (-19) and bounces (-26) slow by 2
     * each step.
     */
    void applyGravity() {
        velY += 2;
        if (velY > 8) velY = 8;
        prevY = posY;
        frame.y = posY += velY;
    }
    
    /**
     * Moves velX pixels in the facing direction, clamps posX to the range 0 to pixelWidth - width,
     * and goes idle at either edge.
     */
    void moveHorizontal () {
        posX += facingLeft ? -velX : (int)velX;
        if (facingLeft) {
            if (posX < 0) {
                posX = 0;
                setState(0);
            }
        } else {
            if (posX > GameState.layerBack.pixelWidth - (width)) {
                posX = GameState.layerBack.pixelWidth - (width);
                setState(0);
            }
        }
        frame.x = posX;
    }
    
    // returns true if the actor touches a tile, platform, or enemy
    boolean detectCollisions() {
        flags = 0;
        // A dead player checks only its feet against tiles, and only while falling, so the body
        // drops to the ground without platform or enemy contacts.
        if (state == 3) {
            if (velY > 0) {
                // feet against the tiles
                frame.setBounds(19, 15 + 32, 12, 3);
                if (frame.collidesWithTiles(GameState.layerBack, false)) {
                    flags |= FLAG_FLOOR | FLAG_TILE;
                    groundRow = frame.hitTileY;
                }
            }
            return flags != 0;
        }
        touchedEnemy = null;
        platform = null;
        frame.setBounds(17, 9, 16, 41);
        int count = GameState.platformCount;
        // Only the first overlapping visible platform is kept; the enemy scan below works the same
        // way.
        for (int i = 0; i < count; i++) {
            if (GameState.platforms[i].visible && frame.collidesWith(GameState.platforms[i].frame, false)) {
                platform = GameState.platforms[i];
                flags |= FLAG_MOVING_PLATFORM;
                break;
            }
        }
        int enemyTotal = GameState.enemyCount;
        for (int i = 0; i < enemyTotal; i++) {
            if (GameState.enemies[i].visible && frame.collidesWith(GameState.enemies[i].frame, false)) {
                touchedEnemy = GameState.enemies[i];
                flags |= FLAG_ENEMY;
                break;
            }
        }
        // check for collision with tiles in background view
        if (frame.collidesWithTiles(GameState.layerBack, false)) {
            flags |= FLAG_TILE;
        }
        if (platform != null) {
            Sprite platformSprite = platform.frame;
            // Each platform kind is tested with its own box to tell standing on top from side
            // contact.
            switch (platform.type >> 5) {
            case ACTOR_VERTICAL_PLATFORM:
            case ACTOR_HORIZONTAL_PLATFORM:
                // A 12 by 3 strip at the feet, just under the body box.
                frame.setBounds(19, 15 + 32, 12, 3);
                if (frame.collidesWith(platformSprite, false)) {
                    flags |= FLAG_PLATFORM_TOP;
                }
                break;
            
            case ACTOR_GATE:
                // Gates always count as side contact, never as a top to stand on.
                flags |= FLAG_PLATFORM_SIDE;
                break;
            
            case ACTOR_CRUSHER:
                // body against the platform's inner area
                frame.setBounds(19, 9, 12, 41);
                // Narrows the crusher by 2 pixels on each side: overlap with the narrow player
                // body means inside, otherwise side contact.
                platformSprite.setBounds(2, 0, platform.width - 4, platform.height);
                flags |= frame.collidesWith(platformSprite, false) ? FLAG_CRUSHER_INSIDE : FLAG_PLATFORM_SIDE;
                // Restores the crusher box with the same top inset loadFromStream gives it.
                platformSprite.setBounds(0, platform.velY, platform.width, platform.height - platform.velY);
                break;
            default:
                break;
            }
        }
        // Wall and floor probes run only when the body touches some tile.
        if ((flags & FLAG_TILE) != 0) {
            // wall in the facing direction
            frame.setBounds(17 + (facingLeft ? 0 : 14), 12, 2, 35);
            if (frame.collidesWithTiles(GameState.layerBack, false)) {
                flags |= facingLeft ? FLAG_LEFT_WALL : FLAG_RIGHT_WALL;
                wallCol = frame.hitTileX;
            }
            // floor when falling, ceiling otherwise
            frame.setBounds(19, 9 + (velY > 0 ? 38 : 0), 12, 3);
            if (frame.collidesWithTiles(GameState.layerBack, false)) {
                flags |= velY > 0 ? FLAG_FLOOR : FLAG_CEILING;
                groundRow = frame.hitTileY;
            }
        }
        // Stomps are tested only while falling: the bottom 7 rows of the body box against the
        // enemy's top 5 rows inset by 2, after which the enemy's full box is restored.
        if (touchedEnemy != null && velY > 0) {
            Sprite enemySprite = touchedEnemy.frame;
            frame.setBounds(17, 9 + 34, 16, 41 - 34);
            enemySprite.setBounds(2, 0, touchedEnemy.width - 4, 5);
            if (frame.collidesWith(enemySprite, false)) {
                flags |= FLAG_ENEMY | FLAG_ENEMY_STOMPED;
            }
            enemySprite.setBounds(0, 0, touchedEnemy.width, touchedEnemy.height);
        }
        // Restore the body box, which the item, pad and shot tests against the player expect.
        frame.setBounds(17, 9, 16, 41);
        return flags != 0;
    }

    /**
     * Switches an enemy to phase 0 idle, 1 walk, 2 turn, 3 killed or 4 shoot; left-facing
     * sequences are 5 higher. Killing keeps the current frames but throws debris; updateEnemy
     * hides enemies in phase 3.
     */
    void setPhase(int newState) {
        switch (newState) {
        case 0:
            frame.setFrameSequence(frameSets[facingLeft ? 6 : 1]);
            state = 0;
            break;
        case 1:
            frame.setFrameSequence(frameSets[facingLeft ? 5 : 0]);
            state = 1;
            break;
        case 2: // turn around
            frame.setFrameSequence(frameSets[facingLeft ? 8 : 3]);
            state = 2;
            animTicks = 0;
            break;
        case 3: // killed
            state = 3;
            spawnDebris(this);
            if (GameState.soundEnabled) {
                SoundCanvas.playSound(2);
            }
            SoundCanvas.idle();
            break;
        case 4: // shoot
            frame.setFrameSequence(frameSets[facingLeft ? 7 : 2]);
            state = 4;
            animTicks = 0;
            break;
        }
    }

    /**
     * Visibility is computed before the delay check, so off-screen or dead enemies are hidden
     * every frame. Only visible enemies animate, move or shoot.
     */
    void updateEnemy () {
        visible = Game.rectsOverlap(GameState.cameraX, GameState.cameraY, GameState.viewRight, GameState.viewBottom, posX, posY, posX + width, posY + height)
            && state != 3;
        if (SoundCanvas.lastFrameTime - lastUpdate < updateDelay) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        if (visible) {
            frame.nextFrame();
            animTicks++;
            
            switch (state) {
            case 1:
                // Steps velY, the absolute speed, along the path; velX only picks the axis.
                movePos += facingLeft ? -velY : (int)velY;
                // Reaching or passing an end clamps to it and starts a turn; e.g. minPos 0,
                // movePos 2 and step 4 going left give -2, so movePos becomes 0.
                if (facingLeft & movePos <= minPos |
                    !facingLeft & movePos >= maxPos) {
                    movePos = facingLeft ? minPos : maxPos;
                    setPhase(2);
                }
                break;
            case 2:
                if (animTicks == frame.getFrameCount()) {
                    facingLeft = !facingLeft;
                    frame.setFrameSequence(frameSets[facingLeft ? 9 : 4]);
                }
                if (animTicks == frame.getFrameCount() << 1) {
                    setPhase(1);
                }
                break;
            case 4:
                if (animTicks == frame.getFrameCount()) {
                    spawnProjectile();
                    // An enemy with minPos equal to maxPos stays in place and goes idle; others
                    // walk on.
                    setPhase(minPos == maxPos ? 0 : 1);
                }
                break;
            }
            // Fires when actionDelay has passed since spawnTime, which spawnProjectile resets; a
            // shot already in progress is not restarted.
            if (actionIndex >= 0 && state != 4 && SoundCanvas.lastFrameTime - spawnTime >= actionDelay) {
                setPhase(4);
            }
            // A non-negative table velX means a horizontal path, a negative one a vertical path.
            if (velX >= 0) {
                frame.x = posX = movePos;
            } else {
                // vertical
                frame.y = posY = movePos;
            }
        }
    }
    
    /**
     * The line is drawn before the sprite so the sprite covers its lower end.
     */
    void paint (Graphics g) {
        if (velX < 0) {
            // vertical mover: draw a line from its upper limit to its centre
            g.setColor(0x1A5D68);
            int centerX = posX + (width >> 1);
            g.drawLine(centerX, minPos, centerX, posY + (height >> 1));
        }
        frame.paint(g);
    }
    
    /**
     * Bounces the player when it is falling faster than 4 and overlaps the pad's sprite: velY is
     * set to -26 and the camera is unlocked. Gravity then slows the rise by 2 per player step.
     */
    void updateBouncePad () {
        visible = Game.rectsOverlap(GameState.cameraX, GameState.cameraY, GameState.viewRight, GameState.viewBottom, posX, posY, posX + width, posY + height)
            && state != 3;
        if (SoundCanvas.lastFrameTime - lastUpdate < updateDelay) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        
        if (visible) {
            frame.nextFrame();
            animTicks++;
            if (GameState.player.velY > 4 && frame.collidesWith(GameState.player.frame, false)) {
                // bounce the falling player upwards
                GameState.player.velY = -26;
                GameState.cameraLocked = false;
                if (GameState.soundEnabled) {
                    SoundCanvas.playSound(5);
                }
                return;
            }
        }
    }

    /**
     * Sets a shot's look: 0 flying with the full box, or 1 impact, which swaps in
     * GameState.sprites[2] and centres it on the old box.
     */
    void setAppearance (int newState) {
        switch (newState) {
        case 0: // flying
            frame.setFrameSequence(frameSets[1]);
            frame.setBounds(0, 0, width, height);
            state = 0;
            break;
        
        case 1: // impact
            frame = GameState.sprites[2];
        
            // position w/ centering
            posX += width - frame.width >> 1;
            posY += height - frame.height >> 1;
            frame.setPosition(posX, posY);
            // The new size is stored only after centring, which needs the old one.
            width = frame.width;
            height = frame.height;
            frame.setFrameSequence(frameSets[0]);
            state = 1;
            animTicks = 0;
            break;
        }
    }
    
    /**
     * Moves a shot with gravity 1 per step from velY -5, and turns it into an impact on a tile, a
     * gate or a target. Leaving the view removes it at once, even between steps.
     */
    void updateProjectile() {
        visible = Game.rectsOverlap(GameState.cameraX, GameState.cameraY, GameState.viewRight, GameState.viewBottom, posX, posY, posX + width, posY + height);
        if (!visible) {
            frame = null;
            GameState.effectCount = GameState.removeActor(GameState.effects, GameState.effectCount, this);
            return;
        }
        if (SoundCanvas.lastFrameTime - lastUpdate < updateDelay) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        
        frame.nextFrame();
        animTicks++;

        switch (state) {
        case 0: // flying
            velY++;
            frame.setPosition(posX += velX, posY += velY);
            
            if (frame.collidesWithTiles(GameState.layerBack, false)) {
                setAppearance(1);
                return;
            }
            // check for collision with platforms
            int count = GameState.platformCount;
            // Only gates stop shots; other movers let them pass.
            for (int i = count - 1; i >= 0; i--) {
                Actor item = GameState.platforms[i];
                if (item.visible
                && item.type >> 5 == ACTOR_GATE
                && frame.collidesWith(item.frame, false)) {
                    // Stop against the side of the gate it flew into.
                    frame.x = posX = item.posX + (facingLeft ? item.width : -width);
                    setAppearance(1);
                    return;
                }
            }
            // The player's shots hit enemies; the others hit only the player, and only while
            // GameState.showHud is set.
            if (fromPlayer) {
                count = GameState.enemyCount;
                for (int i = count - 1; i >= 0; i--) {
                    Actor target = GameState.enemies[i];
                    if (!target.visible) {
                        continue;
                    }
                    if (frame.collidesWith(target.frame, false)) {
                        kills++;
                        target.setPhase(3);
                        setAppearance(1);
                        return;
                    }
                }
            } else if (frame.collidesWith(GameState.player.frame, false) && GameState.showHud) {
                GameState.player.setState(3);
                setAppearance(1);
                return;
            }
            break;
            
        case 1: // impact
            // After the impact animation has played once, the shot removes itself.
            if (animTicks == frame.getFrameCount()) {
                frame = null;
                GameState.effectCount = GameState.removeActor(GameState.effects, GameState.effectCount, this);
            }
            break;
        }
    }
    
    /**
     * Animates a collectible and, when the player's sprite overlaps it, counts coins or gems with
     * their sounds and removes it from GameState.blocks.
     */
    void collectItem () {
        visible = Game.rectsOverlap(GameState.cameraX, GameState.cameraY, GameState.viewRight, GameState.viewBottom, posX, posY, posX + width, posY + height);
        if (SoundCanvas.lastFrameTime - lastUpdate < updateDelay) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        
        if (visible) {
            frame.nextFrame();
            // collision with player
            if (frame.collidesWith(GameState.player.frame, false)) {
                switch (type >> 5) {
                case ACTOR_COIN:
                    coins++;
                
                    if (GameState.soundEnabled) {
                        SoundCanvas.playSound(4);
                    }
                    break;
                
                case ACTOR_GEM:
                    gems++;
                
                    if (GameState.soundEnabled) {
                        SoundCanvas.playSound(3);
                    }
                    break;
                }
                // Removal happens for any kind of block touched, counted or not.
                GameState.blockCount = GameState.removeActor(GameState.blocks, GameState.blockCount, this);
            }
        }
    }

    /**
     * Flips a lever between 0 and 1 and shows the frame with the same index.
     */
    void toggleAnim() {
        frame.setCurrentFrame(state = state == 0 ? 1 : 0);
    }
    
    void updateVisibility() {
        visible = Game.rectsOverlap(GameState.cameraX, GameState.cameraY, GameState.viewRight, GameState.viewBottom, posX, posY, posX + width, posY + height);
    }
    
    /**
     * Path events are 0 stop, 3 reverse at an end and 4 resume. A stop on a path already stopped
     * resumes it, so the direction is kept and a gate resting at an end moves on every pull.
     */
    void handleEvent (int action) {
        switch (action) {
        case 0:
            // Stop on an already stopped path restores the saved state.
            if (state == 0) {
                state = prevState;
                break;
            }
            // stop, remembering the current state
            prevState = state;
            state = 0;
            break;
        case 3: // reverse direction at the end of the path
            // Any state other than 2 becomes 2, so a stopped mover reversed here starts toward
            // maxPos.
            state = state == 2 ? 1 : 2;
            if (type >> 5 == ACTOR_GATE) {
                // Gates stop at each end until the next event.
                handleEvent(0);
            } else {
                // delay next move
                lastUpdate += 3000;
            }
            break;
        case 4:
            // resume
            state = prevState;
            break;
        }
    }
    
    /**
     * Steps a mover along its path and carries the player when it is the player's lastPlatform;
     * only crushers stop off screen.
     */
    void updateMovement () {

        visible = Game.rectsOverlap(GameState.cameraX, GameState.cameraY, GameState.viewRight, GameState.viewBottom, posX, posY, posX + width, posY + height);
        int outerCase = type >> 5;

        // Crushers freeze off screen; the other movers keep moving.
        if (outerCase == ACTOR_CRUSHER && !visible) {
            return;
        }
        if (SoundCanvas.lastFrameTime - lastUpdate < updateDelay) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        
        frame.nextFrame();
        
        switch (state) {
        case 0: // stopped
            // A stopped mover neither moves nor carries the player.
            return;
            
        case 1: // move towards minPos
            movePos -= velX;
            if (movePos <= minPos) {
                movePos = minPos;
                handleEvent(3);
            }
            break;
            
        case 2: // move towards maxPos
            movePos += velX;
            if (movePos >= maxPos) {
                movePos = maxPos;
                handleEvent(3);
            }
            break;
        }
        // carry the player standing on this platform
        switch (outerCase) {
        case ACTOR_VERTICAL_PLATFORM:
        case ACTOR_GATE:
        case ACTOR_CRUSHER:
            if (lastPlatform == this) {
                // The player moves by the same delta before the mover's own position changes; e.g.
                // posY 200 and movePos 196 lift the player 4 pixels.
                GameState.player.frame.y = GameState.player.posY += movePos - posY;
            }
            frame.y = posY = movePos;
            break;
        default:
            if (lastPlatform == this) {
                GameState.player.frame.x = GameState.player.posX += movePos - posX;
            }
            frame.x = posX = movePos;
            break;
        }
    }
    
    /**
     * Moves debris in fixed 100 ms steps with gravity 1 per step, and removes it 2000 ms after it
     * spawned, about 20 steps.
     */
    void updateParticle () {
        if (SoundCanvas.lastFrameTime - lastUpdate < 100) {
            return;
        }
        lastUpdate = SoundCanvas.lastFrameTime;
        velY++;
        frame.setPosition(posX += velX, posY += velY);
        frame.nextFrame();
        
        if (SoundCanvas.lastFrameTime - spawnTime > 2000) {
            GameState.particleCount = GameState.removeActor(GameState.particles, GameState.particleCount, this);
        }
    }
    
    void spawnProjectile () {
        // Resets the enemy shot timer measured in updateEnemy.
        spawnTime = SoundCanvas.lastFrameTime;
        // Shots from the player kind are marked fromPlayer, so they hit enemies.
        Actor projectile = createActor(posX, posY, facingLeft, actionIndex, type >> 5 == ACTOR_PLAYER);
        // addActor returns the array to keep, and the count is raised only after the insert.
        GameState.effects = GameState.addActor(GameState.effects, GameState.effectCount, projectile);
        GameState.effectCount++;
        
        if (GameState.soundEnabled) {
            SoundCanvas.playSound(1);
        }
    }
    
    static Random r = new Random();
    /**
     * Returns a new projectile actor.
     * @param x the shooter's x position
     * @param y the shooter's y position
     * @param facingLeft direction of the shot
     * @param type index into the actor tables
     * @param allied true if fired by the player
     * @return the projectile
     */
    static Actor createActor (int x, int y, boolean facingLeft, short type, boolean allied) {
            short[] data = actorData[type];
            byte[] bytes = actorBytes[type];
            Actor proj = new Actor(
                GameState.findFrame(data[0]),
                data[1],
                data[2]
            );
            proj.frameSets = actorRegions[type];
            proj.updateDelay = data[3];
            proj.type = typeIds[type];
            // Bytes 0 and 1 are the spawn offset when facing left, bytes 2 and 3 when facing
            // right.
            proj.posX = x + bytes[facingLeft ? 0 : 2];
            proj.posY = y + bytes[facingLeft ? 1 : 3];
            proj.facingLeft = facingLeft;
            // Shots move 15 pixels per step and start 5 upward, before gravity pulls them down.
            proj.velX = facingLeft ? (byte)-15 : (byte)15;
            proj.velY = -5;
            proj.fromPlayer = allied;
            proj.visible = true;
            proj.setAppearance(0);

            return proj;
    }
    /**
     * Spawns 8 debris particles around the centre of the given actor.
     */
    static void spawnDebris (Actor source) {
        TileSet frameDst = GameState.findFrame(800);
        int centerX = source.posX + (source.width >> 1);
        int centerY = source.posY + (source.height >> 1);
        int remaining = 8;
        while (--remaining >= 0) {
            Actor debris = new Actor(frameDst, 4, 4);
            // Java's remainder keeps the sign of nextInt, so offsets range from -7 to 7.
            int offsetX = r.nextInt() % 8;
            int offsetY = r.nextInt() % 8;
            
            debris.posX = centerX + offsetX;
            debris.posY = centerY + offsetY;
            // The horizontal speed equals the offset, so pieces fly out on the side they started.
            debris.velX = (byte)offsetX;
            // always start moving upwards
            debris.velY = (byte)(offsetY > 0 ? -offsetY : offsetY);
            debris.lastUpdate = debris.spawnTime = SoundCanvas.lastFrameTime;
    
            GameState.particles = GameState.addActor(GameState.particles, GameState.particleCount, debris);
            GameState.particleCount++;
        }
    }
    
    /**
     * Reads the record saveState writes, in the same order: type, x, y, then the fields of the
     * kind.
     */
    void loadState(DataInputStream stream) throws Exception {
        // The type was already used to build this actor, so it is skipped here.
        stream.readShort(); // type
        frame.setPosition(posX = stream.readShort(), posY = stream.readShort());
        
        switch (type >> 5) {
        case ACTOR_PLAYER:
            facingLeft = stream.readBoolean();
            coins = stream.readShort();
            gems = stream.readShort();
            kills = stream.readShort();
            break;
            
        case ACTOR_ENEMY:
            facingLeft = stream.readBoolean();
            // The flag is true when the enemy was dead at save time.
            if (stream.readBoolean()) {
                state = 3;
            }
            visible = state != 3;
            movePos = stream.readInt();
            break;
            
        case ACTOR_VERTICAL_PLATFORM:
        case ACTOR_HORIZONTAL_PLATFORM:
        case ACTOR_GATE:
        case ACTOR_CRUSHER:
            state = stream.readInt();
            prevState = stream.readInt();
            movePos = stream.readInt();
            if (type >> 5 == ACTOR_GATE) {
                // A gate's facing is derived from whether it rests at maxPos, since it is not
                // saved.
                facingLeft = posY == maxPos;
            }
            break;
            
        case ACTOR_LEVER:
            frame.setCurrentFrame(
                state =
                    stream.readInt()
            );
            break;
        }
    }
    
    /**
     * Writes type, x and y as shorts, then the fields of the kind; kinds not listed write only
     * these three.
     */
    void saveState(DataOutputStream stream) throws Exception {
        stream.writeShort(type);
        stream.writeShort(posX);
        stream.writeShort(posY);
        
        switch (type >> 5) {
        case ACTOR_PLAYER:
            stream.writeBoolean(facingLeft);
            stream.writeShort(coins);
            stream.writeShort(gems);
            stream.writeShort(kills);
            break;
            
        case ACTOR_ENEMY:
            stream.writeBoolean(facingLeft);
            stream.writeBoolean(state == 3);
            stream.writeInt(movePos);
            break;
            
        case ACTOR_VERTICAL_PLATFORM:
        case ACTOR_HORIZONTAL_PLATFORM:
        case ACTOR_GATE:
        case ACTOR_CRUSHER:
            stream.writeInt(state);
            stream.writeInt(prevState);
            stream.writeInt(movePos);
            break;
            
        case ACTOR_LEVER:
            stream.writeInt(state);
            break;
        }
    }
    
    /**
     * Releases the sprite and drops the references; the frame sequences themselves stay in the
     * shared tables.
     */
    void dispose() {
        if (frame != null) {
            frame.release();
        }
        frameSets = null;
        frame = null;
    }
    
    /**
     * Reads the actor type table and loads the data of each type from the object pak.
     */
    static void loadActorTable(DataInputStream pak) throws Exception {
        // Without a reload the table is skipped: the count in shorts times 2 bytes, e.g. 12 ids
        // skip 24 bytes.
        if (!GameState.reloadLevel) {
            // skip the type table
            pak.skipBytes(pak.readShort() << 1);
            return;
        }
        typeIds = new short[pak.readShort()];
        actorData = new short[typeIds.length][];
        actorBytes = new byte[typeIds.length][];
        actorRegions = new int[typeIds.length][][];

        int i = 0;
        // Each id is found by calling Game.nextChunk until Game.currentId matches, starting where
        // the previous search stopped.
        Game.openPak("obj.pak");
        for (; i < typeIds.length; i++) {
            short typeID = pak.readShort();
            typeIds[i] = typeID;
            while (typeID != Game.currentId) {
                Game.nextChunk();
            }
            readActorData(typeID, i, Game.currentStream());
        }
        Game.closePak();
    }
    
    /**
     * Empties every table row and frame-sequence array before dropping the tables; does nothing to
     * rows when no table was loaded.
     */
    static void clearActorTable() {
        if (typeIds != null) {
            int i = typeIds.length;
            while (--i >= 0) {
                actorBytes[i] = null;
                actorData[i] = null;
                int[][] regionTo = actorRegions[i];
                actorRegions[i] = null;
                if (regionTo != null) {
                    for (int r = regionTo.length - 1; r >= 0; r--) {
                        regionTo[r] = null;
                    }
                }
            }
        }
        typeIds = null;
        actorBytes = null;
        actorData = null;
        actorRegions = null;
    }
    /**
     * Locates an actor type in the type table.
     * @param typeId the type ID
     * @return the table index, or -1 if not registered
     */
    static short findActorIndex (int typeId) {
        // Searches from the end, so with duplicate ids the last index is returned.
        short idx = (short)typeIds.length;
        do {
            idx--;
            if (idx < 0) {
                return -1;
            }
        } while (typeId != typeIds[idx]);
        return idx;
    }
    
    /**
     * Builds an actor from its type's table row and then its own record. The id must be
     * registered; otherwise index -1 makes the table lookup throw ArrayIndexOutOfBoundsException.
     */
    static Actor readActor(DataInputStream state) throws Exception {
        short typeId = state.readShort();
        short index = findActorIndex(typeId);
        short[] data = actorData[index];
        Actor actor = new Actor(GameState.findFrame(data[0]), data[1], data[2]);
        actor.frameSets = actorRegions[index];
        actor.updateDelay = data[3];
        actor.type = typeId;
        actor.loadFromStream(state, index);
        return actor;
    }
    
    void loadFromStream(DataInputStream stream, int index) throws Exception {
        frame.setPosition(posX = stream.readShort(), posY = stream.readShort());
        // Resets any box left over to the full actor.
        frame.setBounds(0, 0, width, height);

        short[] data = actorData[index];
        byte[] bytes = actorBytes[index];
        
        int typeOuter = type >> 5;
        
        switch (typeOuter) {
        case ACTOR_PLAYER:
            // Only posY is raised by one; the sprite keeps the position it was just given.
            posY--;
            facingLeft = stream.readBoolean();
            // Resets the held keys so no input carries over into the loaded level.
            jumpKey = false;
            rightKey = false;
            leftKey = false;
            upKey = false;
            // The shot type comes from the type's extra short.
            actionIndex = findActorIndex(data[4]);
            setState(0);
            break;
            
        case ACTOR_ENEMY:
            minPos = stream.readShort();
            maxPos = stream.readShort();
            movePos = stream.readShort();
            facingLeft = stream.readBoolean();
            // velX keeps the signed table byte that picks the axis, and velY its absolute value,
            // the step.
            velY = (byte)Math.abs(velX = bytes[0]);
            actionDelay = data[5];
            actionIndex = findActorIndex(data[4]);
            setPhase(minPos == maxPos ? 0 : 1);
            break;
            
        case ACTOR_VERTICAL_PLATFORM:
        case ACTOR_HORIZONTAL_PLATFORM:
        case ACTOR_GATE:
        case ACTOR_CRUSHER:
            minPos = stream.readShort();
            maxPos = stream.readShort();
            movePos = stream.readShort();
            // Head toward minPos unless already there; movers other than gates must also start at
            // maxPos. For example, with min 0 and max 100, at 100 every kind heads to min, but at
            // 50 a gate heads to min and the others head to max.
            facingLeft = minPos - movePos != 0;
            if (typeOuter != ACTOR_GATE) {
                facingLeft &= maxPos - movePos == 0;
            }
            state = facingLeft ? 1 : 2;
            velX = bytes[0];
            // Only kinds 3 and 4 read a second byte; gates and crushers keep velY at 0, so their
            // box has no top inset.
            if (typeOuter <= ACTOR_HORIZONTAL_PLATFORM) {
                velY = bytes[1];
            }
            frame.setBounds(0, velY, width, height - velY);
            break;
            
        case ACTOR_LEVER:
            // The lever's state is also its shown frame.
            frame.setCurrentFrame(state = stream.readByte());
            minPos = stream.readShort();
            maxPos = stream.readShort();
            // A lever saved in state 0 stops its platform at load.
            if (state == 0) {
                // maxPos holds the index of the linked platform
                GameState.platforms[maxPos].handleEvent(0);
            }
            break;
        }
        // Both clocks start now, so delays and shot timers count from the load.
        lastUpdate = spawnTime = SoundCanvas.lastFrameTime;
    }
    
    /** 
     * Reads the data of one actor type from the object pak.
     */
    static void readActorData(short type, int actorIndex, DataInputStream pak) throws Exception {
        int idx = type >> 5;
        short[] actorTo = actorData[actorIndex] = new short[4 + shortCounts[idx]];
        
        actorTo[0] = pak.readShort(); // sprite ID
        actorTo[1] = pak.readShort(); // width
        actorTo[2] = pak.readShort(); // height
        actorTo[3] = pak.readShort(); // update interval
        
        // frame sequences
        short regionCount = pak.readShort();
        // With a count of zero the type keeps no frame-sequence array.
        if (regionCount != 0) {
            int[][] regionTo = new int[regionCount][];
            for (int i = 0; i < regionCount; i++) {
                regionTo[i] = Game.readIntArray(pak);
            }
            actorRegions[actorIndex] = regionTo;
        }
        
        for (short a = 4, aTo = (short)(4 + shortCounts[idx]); a < aTo; a++) {
            actorTo[a] = pak.readShort();
        }

        byte byteCount = byteCounts[idx];
        if (byteCount > 0) {
            byte[] byteTo = actorBytes[actorIndex] = new byte[byteCount];
            Game.readFully(pak, byteTo, 0, byteCount);
        }
    }
}
