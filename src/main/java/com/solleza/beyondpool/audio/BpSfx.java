/*
 * Names the game's sound effects; each constant's name is the key looked up in a SoundManager,
 * either to return the sound or to play it at once.
 */
package com.solleza.beyondpool.audio;

import vax.audio.GameSound;
import vax.audio.SoundManager;

public enum BpSfx {
    MenuClick,
    MenuSwitch,
    AimingStarted,
    AimingEnded,
    ObstacleHit,
    BandHit,
    StarCollected,
    CueBallInHole,
    BallHitGround,
    ObjectBallInHole,
    LevelEnd,
    LevelEnd1,
    LevelEnd2,
    LevelEnd3,
    LevelEnd4,
    Thunder,
    ;

    public GameSound getSound(SoundManager sm) {
        return sm.getSound(this.toString());
    }

    public void play(SoundManager sm) {
        sm.getSound(this.toString()).play();
    }
}
