/*
 * Holds the whole game state and advances it one tick per update. update consumes the button
 * recorded by touch and picks the speed. It then scrolls the background layers, road and gear,
 * spawns new content, and moves and collides items, hazards and the bonus against the mount. Last
 * it updates the mount shape, the weapon and the HUD, in that order. Timers for knockdown, giant,
 * dash and ride count down once per tick and decide speed, mount shape and crash outcomes. touch
 * runs on the UI thread and shares only the volatile pressedButton and status fields.
 */
package com.belsatro.caveman.game;

import android.graphics.Rect;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * 游戏世界 状态 1 运行 2 暂停 3 结束 4 游戏失败
 */
public class World {

    /**
     * Picked uniformly when a bonus spawns; 8 falls to pickUp's default branch.
     */
    private static final int[] BONUS_TYPES = {1, 2, 3, 4, 8};
    public static final int MAX_STAMINA = 30;
    private static final int SKILL_ITEMS = 10;
    private static final int DOWN_TIME = 20;
    private static final int GIANT_TIME = 200;
    private static final int DASH_TIME = 150;
    private static final int RIDE_TIME = 300;

    /**
     * Written from both threads: touch and the activity's onPause on the UI thread, update on the
     * render thread.
     */
    public volatile int status = 1;
    public final LinkedList<Collectible> items = new LinkedList<Collectible>();
    public final LinkedList<RoadTile> roadTiles = new LinkedList<RoadTile>();
    public final LinkedList<Flash> flashes = new LinkedList<Flash>();
    public final LinkedList<Trap> traps = new LinkedList<Trap>();
    public final ScrollLayer backgroundLayer;
    public final ScrollLayer groundLayer;
    public final Mount mount;
    /**
     * Drops 1 every 60 ticks and regains 3 per item, capped at MAX_STAMINA. At 0 the speed halves
     * to 4 and the mount walks unless riding.
     */
    public int stamina = MAX_STAMINA;
    private final LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    private final Hud hud;
    private final Weapon weapon = new Weapon();
    private final Gear gear;
    private final Bonus bonus = new Bonus();
    private final Banner banner;
    private final Random random = new Random();
    private final int screenWidth;
    private final int roadTop;
    /**
     * Only the last button tapped between two updates is kept.
     */
    private volatile int pressedButton;
    private int ticks;
    private int distance;
    /**
     * Distance in pixels at which the next spawn is due; starting at 0 makes the first spawn come
     * right after the banner.
     */
    private int nextSpawn;
    private int lives = 3;
    private int itemCount;
    /**
     * Items collected since the skill was last used; 10 of them unlock button 6.
     */
    private int skillItems;
    /**
     * These tick timers are each lowered by 1 per update, down to 0.
     */
    private int downTicks;
    private int giantTicks;
    private int dashTicks;
    private int rideTicks;

    public World(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        // Top edge of the road, 60 px above the bottom; sprites resting on the road use it as
        // their bottom.
        this.roadTop = screenHeight - 60;
        this.backgroundLayer = new ScrollLayer(960, 320, screenWidth);
        this.groundLayer = new ScrollLayer(960, 320, screenWidth);
        this.mount = new Mount(this.roadTop);
        this.hud = new Hud(screenWidth, screenHeight);
        this.gear = new Gear(screenWidth * 2 / 3);
        this.banner = new Banner(screenWidth, screenHeight);
        // Tiles start at -20, every 120 px. A 480-wide screen gets lefts -20, 100, 220, 340 and
        // 460, so the row reaches past the right edge and scrollRoad's getLast always has a tile.
        for (int left = -20; left <= screenWidth; left += 120) {
            addRoadTile(left);
        }
    }

    /** UI 线程调用  运行中只记录按钮 下一次 update 处理 */
    public void touch(int x, int y) {
        // Taps outside every button leave any press already recorded in place.
        if (this.status == 1) {
            int button = this.hud.buttonAt(x, y);
            if (button != 0) {
                this.pressedButton = button;
            }
        } else if (this.status == 2) {
            // Any tap resumes a paused game.
            this.status = 1;
        } else if (this.status == 4 && this.hud.isTapHintVisible()) {
            // A failed game becomes status 3 only after the fail slide has crossed the screen.
            this.status = 3;
        }
    }

    public void update() {
        // After failure the world stands still and only the HUD keeps animating.
        if (this.status == 4) {
            this.hud.update(this.mount.getBounds(), false, false);
            return;
        }
        // Read, then clear, so each recorded press is handled once.
        int button = this.pressedButton;
        this.pressedButton = 0;
        if (button != 0) {
            this.hud.press(button);
            if (button == 1) {
                this.mount.jump();
            } else if (button == 2) {
                this.weapon.attack(this.mount.getBounds());
            } else if (button == 3) {
                this.status = 2;
                // Returning skips the rest of this tick, so nothing moves on the pause press.
                return;
            } else if (button == 6 && isSkillAvailable()) {
                this.weapon.throwBoulder(this.mount.getBounds());
                this.skillItems = 0;
            }
        }
        this.ticks++;
        int speed = getSpeed();
        // Background and gear move at half speed; integer halving turns walking speed 4 into 2.
        this.backgroundLayer.scroll(speed / 2);
        this.groundLayer.scroll(speed);
        this.gear.drift(speed / 2, this.screenWidth);
        this.banner.update();
        // Flashes when distance crosses a multiple of 1000 px (100 m by getScore): 995 + 8 = 1003
        // moves the quotient from 0 to 1.
        if ((this.distance + speed) / 1000 > this.distance / 1000) {
            this.hud.flashDistance();
        }
        this.distance += speed;
        // Since ticks counts from 1, stamina drops at ticks 60, 120, and so on, so a full 30 lasts
        // 1800 ticks without items.
        if (this.ticks % 60 == 0 && this.stamina > 0) {
            this.stamina--;
        }
        this.downTicks = Math.max(0, this.downTicks - 1);
        this.giantTicks = Math.max(0, this.giantTicks - 1);
        this.dashTicks = Math.max(0, this.dashTicks - 1);
        this.rideTicks = Math.max(0, this.rideTicks - 1);
        scrollRoad(speed);
        spawn();
        // Collisions run before mount.update, so they test the bounds the mount got on the
        // previous tick.
        moveAndCollide(speed);
        // Priority: knockdown 4, giant 5, dash 6, then walking 2 when out of stamina and not
        // riding, else running 1.
        int shape = this.downTicks > 0 ? 4 : this.giantTicks > 0 ? 5 : this.dashTicks > 0 ? 6
                : this.stamina == 0 && this.rideTicks == 0 ? 2 : 1;
        this.mount.update(shape, this.rideTicks > 0);
        // Runs after the mount update so the swing box follows the mount's new bounds.
        this.weapon.update(this.mount.getBounds(), this.screenWidth, this.traps, this.enemies);
        this.hud.update(this.mount.getBounds(), this.mount.isOnRoad(), this.dashTicks > 0);
    }

    /**
     * Dash beats ride, and neither depends on stamina.
     */
    private int getSpeed() {
        if (this.dashTicks > 0) {
            return 16;
        }
        if (this.rideTicks > 0) {
            return 12;
        }
        return this.stamina == 0 ? 4 : 8;
    }

    private void addRoadTile(int left) {
        // Random type 1..3 and decor frame 0..3.
        this.roadTiles.add(new RoadTile(1 + this.random.nextInt(3), this.random.nextInt(4), left, this.roadTop));
    }

    private void scrollRoad(int speed) {
        Iterator<RoadTile> iterator = this.roadTiles.iterator();
        while (iterator.hasNext()) {
            RoadTile tile = iterator.next();
            tile.scroll(speed);
            // A tile is dropped only once its right edge is more than 20 px past the left edge.
            if (tile.getRight() < -20) {
                iterator.remove();
            }
        }
        // Appends tiles flush against the last one until the row reaches past the right edge.
        while (this.roadTiles.getLast().getRight() <= this.screenWidth) {
            addRoadTile(this.roadTiles.getLast().getRight());
        }
    }

    /** 开始横幅之后 每 200..400 像素出现一组物品 陷阱 敌人 或奖励 */
    private void spawn() {
        if (this.banner.isVisible() || this.distance < this.nextSpawn) {
            return;
        }
        // nextInt(201) yields 0..200, so the upper bound of 400 is inclusive.
        this.nextSpawn = this.distance + 200 + this.random.nextInt(201);
        int left = this.screenWidth + 20;
        // Choices 0..2 are items, trap and enemy. Choice 3, the bonus, is offered only when no
        // bonus is active, since there is a single Bonus object.
        switch (this.random.nextInt(this.bonus.type == 0 ? 4 : 3)) {
            case 0:
                // Items run along a low row 40 px above the road or a high row 150 px above it.
                int top = this.random.nextBoolean() ? this.roadTop - 40 : this.roadTop - 150;
                // Places 3..5 items, 45 px apart.
                for (int i = 3 + this.random.nextInt(3); i > 0; i--, left += 45) {
                    this.items.add(new Collectible(left, top));
                }
                break;
            case 1:
                this.traps.add(new Trap(1 + this.random.nextInt(3), left, this.roadTop));
                break;
            case 2:
                this.enemies.add(new Enemy(1 + this.random.nextInt(2), left, this.roadTop));
                break;
            default:
                // The bonus floats with its bottom 20 px above the road.
                this.bonus.place(BONUS_TYPES[this.random.nextInt(BONUS_TYPES.length)], left, this.roadTop - 20);
        }
    }

    private void moveAndCollide(int speed) {
        Iterator<Collectible> itemIterator = this.items.iterator();
        while (itemIterator.hasNext()) {
            Collectible item = itemIterator.next();
            item.step(speed, 4);
            if (item.touches(this.mount)) {
                itemIterator.remove();
                this.itemCount++;
                this.skillItems++;
                // Each item restores 3 stamina, up to 30.
                this.stamina = Math.min(MAX_STAMINA, this.stamina + 3);
                // The flash marks where the item was when it was collected.
                this.flashes.add(new Flash(item.getLeft(), item.getTop()));
            } else if (item.getRight() < 0) {
                itemIterator.remove();
            }
        }
        Iterator<Flash> flashIterator = this.flashes.iterator();
        while (flashIterator.hasNext()) {
            Flash flash = flashIterator.next();
            // A flash is removed on the tick after its alpha reaches 0, so it stays in the list
            // for 12 ticks.
            if (flash.isHidden()) {
                flashIterator.remove();
            } else {
                flash.fade();
            }
        }
        moveHazards(this.traps, speed, 2);
        // Enemies move 2 px per tick faster than the road and animate over 4 frames; traps use 2.
        moveHazards(this.enemies, speed + 2, 4);
        if (this.bonus.type != 0) {
            // With a single frame, step only moves it.
            this.bonus.step(speed, 1);
            if (this.bonus.touches(this.mount)) {
                pickUp(this.bonus.type);
                // type 0 marks the bonus as inactive, which also lets spawn offer a new bonus.
                this.bonus.type = 0;
            } else if (this.bonus.getRight() < 0) {
                this.bonus.type = 0;
            }
        }
    }

    /** 移动陷阱或敌人  被摧毁或离开屏幕的移除 */
    private void moveHazards(LinkedList<? extends Sprite> hazards, int dx, int frames) {
        Iterator<? extends Sprite> iterator = hazards.iterator();
        while (iterator.hasNext()) {
            Sprite hazard = iterator.next();
            hazard.step(dx, frames);
            // A hazard is removed when crash reports it destroyed, or once it is fully off the
            // left edge.
            if (crash(hazard) || hazard.getRight() < 0) {
                iterator.remove();
            }
        }
    }

    /** 碰到陷阱或敌人  返回 true 时它被摧毁 */
    private boolean crash(Sprite thing) {
        if (!thing.touches(this.mount)) {
            return false;
        }
        // Giant or dash destroys anything touched at no cost.
        if (this.giantTicks > 0 || this.dashTicks > 0) {
            return true;
        }
        // While knocked down the mount can't be hit again, and the hazard stays in the list.
        if (this.downTicks > 0) {
            return false;
        }
        // Riding absorbs one hit: the ride ends and the hazard is destroyed.
        if (this.rideTicks > 0) {
            this.rideTicks = 0;
            return true;
        }
        // Otherwise a life is lost, the mount is knocked down for 20 ticks and the hazard is kept;
        // it can't hit again until the knockdown ends.
        this.lives--;
        this.downTicks = DOWN_TIME;
        this.hud.hit();
        // At 0 lives the game ends with status 4, and from then on update only animates the HUD.
        if (this.lives <= 0) {
            this.status = 4;
            this.hud.fail();
        }
        return false;
    }

    private void pickUp(int type) {
        switch (type) {
            case 1:
                // Lives have no upper bound.
                this.lives++;
                break;
            case 2:
                this.weapon.addStones(10);
                break;
            case 3:
                this.giantTicks = GIANT_TIME;
                break;
            case 4:
                this.dashTicks = DASH_TIME;
                break;
            default:
                // Type 8, and any type not matched above, starts a ride.
                this.rideTicks = RIDE_TIME;
        }
        this.hud.showBonus(type);
    }

    public Hud getHud() {
        return this.hud;
    }

    public Weapon getWeapon() {
        return this.weapon;
    }

    public Gear getGear() {
        return this.gear;
    }

    public Bonus getBonus() {
        return this.bonus;
    }

    public Banner getBanner() {
        return this.banner;
    }

    public LinkedList<Enemy> getEnemies() {
        return this.enemies;
    }

    /** 距离 米 (10 像素一米) */
    public int getScore() {
        // Integer division: 1003 px gives 100.
        return this.distance / 10;
    }

    public int getLives() {
        return this.lives;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getShadowMode() {
        return this.dashTicks > 0 ? 1 : 0;
    }

    public boolean isSkillAvailable() {
        return this.skillItems >= SKILL_ITEMS;
    }

    /** 坐骑时间已用的比例 0..1 */
    public float getRideProgress() {
        // With 150 of 300 ticks left this is 0.5; it is 0 when not riding.
        return this.rideTicks == 0 ? 0 : 1 - this.rideTicks / (float) RIDE_TIME;
    }
}
