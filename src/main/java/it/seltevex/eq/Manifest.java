package it.seltevex.eq;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated custom permission string; edits here are overwritten on rebuild.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="it.seltevex.eq.permission.MAPS_RECEIVE";
    }
}
