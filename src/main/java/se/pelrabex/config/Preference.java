package se.pelrabex.config;

/** Common type of the nodes of a parsed application profile. */
public interface Preference {
}
