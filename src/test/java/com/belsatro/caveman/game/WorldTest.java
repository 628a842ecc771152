/*
 * Steps a World on a 480x320 screen directly, calling update() as the render thread would and
 * touch() as input would. Each test then checks scrolling, score, stamina, lives, bonuses, weapons
 * and status through the world's fields and getters. Traps, enemies, items and bonuses are placed
 * by hand at chosen coordinates, so every collision happens on a known update.
 */
package com.belsatro.caveman.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world as the render thread drives it, on a 480x320 screen (road top 260, caveman at x 60..132). */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    /**
     * JUnit creates a new test instance for each test method, so this world never carries state
     * from one test to another.
     */
    private final World world = new World(480, 320);

    private void update(int times) {
        for (int i = 0; i < times; i++) {
            this.world.update();
        }
    }

    private void pickUp(int bonusType) {
        // At (70,240) the bonus sits inside the caveman's 60..132 span just above the road top at
        // 260, so the single update collects it.
        this.world.getBonus().place(bonusType, 70, 240);
        update(1);
    }

    @Test
    public void runningScrollsScoresFlashesEachHundredMetresAndTiresIntoWalking() {
        int firstTileLeft = this.world.roadTiles.getFirst().getLeft();
        // After 10 updates the background has moved 4 per update (40), the ground and road tiles 8
        // per update (80), and the score has reached 8.
        update(10);
        assertEquals(40, this.world.backgroundLayer.getFrontPos());
        assertEquals(80, this.world.groundLayer.getFrontPos());
        assertEquals(firstTileLeft - 80, this.world.roadTiles.getFirst().getLeft());
        // Tiles still reach past the right edge at 480 after scrolling, so the road strip is
        // refilled as it moves.
        assertTrue(this.world.roadTiles.getLast().getRight() > 480);
        assertEquals(8, this.world.getScore());

        // Starting from 1, the 50 updates drain stamina to 0; the next update switches the mount
        // to shape 2 and halves the ground step from 8 to 4.
        this.world.stamina = 1;
        update(50);
        assertEquals(0, this.world.stamina);
        int ground = this.world.groundLayer.getFrontPos();
        update(1);
        assertEquals(2, this.world.mount.getShape());
        assertEquals(ground + 4, this.world.groundLayer.getFrontPos());

        // Traps and enemies are cleared each step so no hit interrupts the run to score 100; the
        // distance flash must stay 0 until then and turn positive at 100.
        while (this.world.getScore() < 100) {
            assertEquals(0, this.world.getHud().getDistanceFlash());
            this.world.traps.clear();
            this.world.getEnemies().clear();
            update(1);
        }
        assertTrue(this.world.getHud().getDistanceFlash() > 0);
    }

    @Test
    public void jumpLeavesTheRoadAndLands() {
        // The lower-left touch at (40,280) jumps: one update lifts the bottom above the road, and
        // 30 more bring it back to 260 with action frame 0.
        this.world.touch(40, 280);
        update(1);
        assertTrue(this.world.mount.getBottom() < 260);
        assertTrue(this.world.mount.getActionFrame() >= 9);
        assertEquals(2, this.world.getHud().getButtonFrame(1));
        assertFalse(this.world.getHud().isHelpVisible());
        update(30);
        assertEquals(260, this.world.mount.getBottom());
        assertEquals(0, this.world.mount.getActionFrame());
    }

    @Test
    public void hitCostsALifeUnlessRiding() {
        // A type 1 trap at x 100 overlaps the caveman on the first update and costs one of three
        // lives; shape 4 ends within 25 updates, back to shape 1, with no further loss.
        this.world.traps.add(new Trap(1, 100, 260));
        update(1);
        assertEquals(2, this.world.getLives());
        assertEquals(4, this.world.mount.getShape());
        assertTrue(this.world.getHud().isTilted());
        assertEquals(1, this.world.getHud().getOverlayFrame());
        update(25);
        assertEquals(1, this.world.mount.getShape());
        assertEquals(2, this.world.getLives());

        // While riding, an enemy hit removes both the ride and the enemy instead of a life.
        pickUp(8);
        assertTrue(this.world.mount.isRiding());
        this.world.getEnemies().add(new Enemy(1, 100, 260));
        update(1);
        assertEquals(2, this.world.getLives());
        assertFalse(this.world.mount.isRiding());
        assertTrue(this.world.getEnemies().isEmpty());
    }

    @Test
    public void gameOverSlidesThenATapEndsTheGame() {
        // A type 2 trap is re-added whenever the list empties, so hits keep coming until status
        // leaves 1; the loop ends in status 4 with no lives left.
        while (this.world.status == 1) {
            if (this.world.traps.isEmpty()) {
                this.world.traps.add(new Trap(2, 100, 260));
            }
            update(1);
        }
        assertEquals(4, this.world.status);
        assertEquals(0, this.world.getLives());
        assertTrue(this.world.getHud().isFailing());
        // The first tap in status 4 is ignored; only after 20 more updates, once the tap hint
        // shows, does a tap move the world to status 3.
        this.world.touch(240, 160);
        assertEquals(4, this.world.status);
        update(20);
        assertTrue(this.world.getHud().isTapHintVisible());
        this.world.touch(240, 160);
        assertEquals(3, this.world.status);
    }

    @Test
    public void pauseButtonPausesAndAnyTouchResumes() {
        // The top-centre touch at (240,20) pauses only once an update applies it, yet the resuming
        // touch takes effect at once, with no update.
        this.world.touch(240, 20);
        update(1);
        assertEquals(2, this.world.status);
        this.world.touch(100, 100);
        assertEquals(1, this.world.status);
    }

    @Test
    public void itemsAreCollectedAndChargeTheSkill() {
        // Each collected item adds 3 stamina (20 to 23) and one flash; ten items at 3 each would
        // give 50, but the expected 30 shows stamina stops at 30, where the skill is available and
        // at 23 it is not.
        this.world.stamina = 20;
        this.world.items.add(new Collectible(100, 200));
        update(1);
        assertEquals(1, this.world.getItemCount());
        assertEquals(23, this.world.stamina);
        assertEquals(1, this.world.flashes.size());
        assertFalse(this.world.isSkillAvailable());
        for (int i = 0; i < 9; i++) {
            this.world.items.add(new Collectible(100, 200));
        }
        // Twelve updates let all nine new items be collected and every flash run out.
        update(12);
        assertEquals(30, this.world.stamina);
        assertTrue(this.world.isSkillAvailable());
        assertTrue(this.world.flashes.isEmpty());

        this.world.traps.add(new Trap(3, 300, 260));
        this.world.getEnemies().add(new Enemy(2, 420, 260));
        // The touch at (440,225) fires the skill as one large projectile; within 16 updates it
        // clears the trap at 300 and the enemy at 420, with lives still at 3.
        this.world.touch(440, 225);
        update(1);
        assertFalse(this.world.isSkillAvailable());
        assertEquals(1, this.world.getWeapon().getLargeProjectiles().size());
        update(15);
        assertTrue(this.world.traps.isEmpty());
        assertTrue(this.world.getEnemies().isEmpty());
        assertEquals(3, this.world.getLives());
    }

    @Test
    public void clubAndStonesKillEnemies() {
        // The enemy at 150 is within reach of the club swing that the lower-right touch at
        // (440,280) starts, so it dies on the same update.
        this.world.getEnemies().add(new Enemy(1, 150, 260));
        this.world.touch(440, 280);
        update(1);
        assertEquals(1, this.world.getWeapon().getState());
        assertTrue(this.world.getEnemies().isEmpty());

        // Bonus 2 switches to weapon type 1 with 10 ammo; one throw costs one stone, and that
        // single stone removes only one of the two enemies.
        pickUp(2);
        assertEquals(1, this.world.getWeapon().getType());
        assertEquals(10, this.world.getWeapon().ammo);
        this.world.getEnemies().add(new Enemy(1, 400, 260));
        this.world.getEnemies().add(new Enemy(1, 470, 260));
        this.world.touch(440, 280);
        update(1);
        assertEquals(9, this.world.getWeapon().ammo);
        assertEquals(1, this.world.getWeapon().getSmallProjectiles().size());
        update(12);
        assertEquals(1, this.world.getEnemies().size());
        assertTrue(this.world.getWeapon().getSmallProjectiles().isEmpty());

        // Spending the last stone drops the weapon back to type 0.
        this.world.getWeapon().ammo = 1;
        this.world.touch(440, 280);
        update(1);
        assertEquals(0, this.world.getWeapon().getType());
    }

    @Test
    public void eachBonusHasItsEffect() {
        // Bonus 1 adds a life (3 to 4) and is consumed, so the bonus type returns to 0, while the
        // HUD shows its icon and effect.
        pickUp(1);
        assertEquals(4, this.world.getLives());
        assertEquals(0, this.world.getBonus().type);
        assertTrue(this.world.getHud().isBonusIconVisible());
        assertEquals(1, this.world.getHud().getBonusIconFrame());
        assertTrue(this.world.getHud().isEffectVisible());

        // Under bonus 3 the mount takes shape 5, and a trap it meets is removed without costing a
        // life.
        pickUp(3);
        assertEquals(5, this.world.mount.getShape());
        this.world.traps.add(new Trap(1, 100, 260));
        update(1);
        assertEquals(4, this.world.getLives());
        assertTrue(this.world.traps.isEmpty());

        // A fresh world starts this bonus from the default running state; after pickup the ground
        // step doubles from 8 to 16 per update.
        World dashing = new World(480, 320);
        dashing.getBonus().place(4, 70, 240);
        dashing.update();
        int ground = dashing.groundLayer.getFrontPos();
        dashing.update();
        assertEquals(6, dashing.mount.getShape());
        assertEquals(1, dashing.getShadowMode());
        assertTrue(dashing.getHud().isStretched());
        assertEquals(ground + 16, dashing.groundLayer.getFrontPos());

        World riding = new World(480, 320);
        riding.getBonus().place(8, 70, 240);
        // After two updates the mount is riding and ride progress has started above 0.
        riding.update();
        riding.update();
        assertTrue(riding.mount.isRiding());
        assertTrue(riding.getRideProgress() > 0);
    }
}
