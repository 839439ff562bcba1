/*
 * Describes a named, repeatable scenario: a start position or a flag to use the current one, view
 * angles, warmup and measurement durations, and an ordered list of timed input actions. Names are
 * trimmed and upper-cased, so built-in lookups ignore case and surrounding spaces.
 */
package com.callarel.benchmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** Deterministic player input sequence for repeatable measurements. */
public final class BenchmarkScenario {
    /**
     * The type is lower-cased with the root locale, null becomes "wait", and a negative duration
     * is clamped to 0.
     */
    public record BenchmarkAction(String type,long durationMillis,float yaw,float pitch,double dx,double dy,double dz){public BenchmarkAction{type=type==null?"wait":type.toLowerCase(Locale.ROOT);if(durationMillis<0)durationMillis=0;}}
    /**
     * Coordinates are boxed so they can be null; builtin passes null for all three and sets
     * useCurrentPosition.
     */
    private final String name; private final boolean useCurrentPosition; private final Double x,y,z; private final float yaw,pitch; private final long warmupMillis,measurementMillis; private final List<BenchmarkAction> actions;
    /**
     * List.copyOf gives an unmodifiable list and throws on a null list or a null element.
     */
    public BenchmarkScenario(String name,boolean useCurrentPosition,Double x,Double y,Double z,float yaw,float pitch,long warmupMillis,long measurementMillis,List<BenchmarkAction> actions){this.name=Objects.requireNonNull(name,"name").trim().toUpperCase(Locale.ROOT);this.useCurrentPosition=useCurrentPosition;this.x=x;this.y=y;this.z=z;this.yaw=yaw;this.pitch=pitch;this.warmupMillis=warmupMillis;this.measurementMillis=measurementMillis;this.actions=List.copyOf(actions);}
    public String name(){return name;} public boolean useCurrentPosition(){return useCurrentPosition;} public Double x(){return x;} public Double y(){return y;} public Double z(){return z;} public float yaw(){return yaw;} public float pitch(){return pitch;} public long warmupMillis(){return warmupMillis;} public long measurementMillis(){return measurementMillis;} public List<BenchmarkAction> actions(){return actions;}
    /**
     * A null or blank name becomes GENERAL_RENDER, and unknown names are accepted. SERVER_IDLE
     * gets a single 5 s wait. Every other name gets wait 1 s, rotate 5 s to yaw 90, look 3 s at
     * pitch 12, and a final wait 2 s. SERVER_TRAVEL and GENERAL_RENDER also add an 8 s move with
     * dx 6, so GENERAL_RENDER runs 19 s of actions. All built-ins use 15 s warmup and 60 s
     * measurement.
     */
    public static BenchmarkScenario builtin(String name){ String normalized=name==null||name.isBlank()?"GENERAL_RENDER":name.trim().toUpperCase(Locale.ROOT); List<BenchmarkAction> actions=new ArrayList<>(); boolean move=!"SERVER_IDLE".equals(normalized); if(move){ actions.add(new BenchmarkAction("wait",1000,0,0,0,0,0)); actions.add(new BenchmarkAction("rotate",5000,90,0,0,0,0)); actions.add(new BenchmarkAction("look",3000,90,12,0,0,0)); if("SERVER_TRAVEL".equals(normalized)||"GENERAL_RENDER".equals(normalized)) actions.add(new BenchmarkAction("move",8000,90,12,6,0,0)); actions.add(new BenchmarkAction("wait",2000,0,0,0,0,0)); } else actions.add(new BenchmarkAction("wait",5000,0,0,0,0,0)); return new BenchmarkScenario(normalized,true,null,null,null,0,0,15_000,60_000,actions); }
}
