/*
 * Holds the settings of one reload wave, filled by a single setAll call and read back through
 * getters. When the world enables ReloadNormalization, setAll also works out distancemultiplier so
 * that the wave's simulated deepest reach scales to Distance.
 */
package dev.bukkit.moddingear;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;

public class ReloadInfo {
        String waveuid;
        BlockState Active;
        BlockState Inactive;
        Block Start;
        double wavespeed;
        int Duration;
        int Distance;
        boolean area;
        boolean Explode;
        double ExplosionForce;
        Player player;
        boolean zone;
        /**
         * Stays 1 unless normalization runs, and it is read directly because it has no getter.
         */
        double distancemultiplier = 1;
        public void setAll(String waveuid, BlockState Active, BlockState Inactive, Block Start,
                           double wavespeed, int Duration, int Distance, double ExplosionForce,
                           boolean area, boolean Explode, boolean zone, Player player, Main main) {
            this.waveuid = waveuid;
            this.Active = Active;
            this.Inactive = Inactive;
            this.Start = Start;
            this.wavespeed = wavespeed;
            this.Duration = Duration;
            this.Distance = Distance;
            this.ExplosionForce = ExplosionForce;
            this.area = area;
            this.Explode = Explode;
            this.zone = zone;
            this.player = player;

            if (main.WorldUtils.getInfo(WorldUtils.BooleanInfo.ReloadNormalization, Start.getWorld())) {
                // Simulate the wave's travel to find the farthest point it reaches
                double gravt = (double)2/Duration;
                double speedt = 1;
                double distancereached = 0;
                double distancet = 0;
                // Each step moves distancet by -speedt and slows speedt by 2 / Duration, and the
                // loop ends once the position turns back. With Duration 4, distancet goes -1,
                // -1.5, -1.5, -1, leaving -1.5, so Distance 6 gives a multiplier of 4. Duration
                // must be positive for the loop to end.
                while (distancet <= distancereached) {
                    distancet -= speedt;
                    speedt -= gravt;
                    if (distancet < distancereached) {
                        distancereached = distancet;
                    }
                }

                distancemultiplier = Distance/-distancereached;
            }
        }

    public Block getStart() {
        return Start;
    }

    public BlockState getActive() {
        return Active;
    }

    public BlockState getInactive() {
        return Inactive;
    }

    public String getWaveuid() {
        return waveuid;
    }

    public double getWavespeed() {
        return wavespeed;
    }

    /**
     * Duration and Distance are stored as ints and returned widened to double.
     */
    public double getDuration() {
        return Duration;
    }

    public double getDistance() {
        return Distance;
    }

    public boolean isArea() {
        return area;
    }

    public boolean isExplode() {
        return Explode;
    }

    public double getExplosionForce() {
        return ExplosionForce;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isZone() {
        return zone;
    }
}
