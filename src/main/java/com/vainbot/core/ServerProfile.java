/*
 * Profile built from a properties file. load trims every value and the constructor stores the map
 * as an immutable copy. The accessors turn selected keys into optional paths and an optional
 * version number, treating blank values as absent.
 */
package com.vainbot.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * Een serverprofiel: de sleutels uit het .properties-bestand van het profiel, zoals
 * client.jar, client.launcher, client.working-directory en client.version.
 */
public record ServerProfile(Map<String, String> properties) {
    public ServerProfile {
        properties = Map.copyOf(properties);
    }

    /** Leest een profiel uit een .properties-bestand. */
    public static ServerProfile load(Path file) throws IOException {
        Properties loaded = new Properties();
        try (InputStream input = Files.newInputStream(file)) { loaded.load(input); }
        Map<String, String> values = new LinkedHashMap<>();
        // stringPropertyNames lists only keys whose key and value are both Strings; because values
        // are trimmed, a value of only spaces becomes blank and reads as absent.
        for (String key : loaded.stringPropertyNames()) values.put(key, loaded.getProperty(key).trim());
        return new ServerProfile(values);
    }

    public Optional<Path> clientJar() { return path("client.jar"); }
    public Optional<Path> workingDirectory() { return path("client.working-directory"); }

    public Optional<Integer> clientVersion() {
        String version = property("client.version", "");
        // A non-numeric version such as "7a" throws NumberFormatException here instead of
        // returning empty.
        return version.isBlank() ? Optional.empty() : Optional.of(Integer.valueOf(version));
    }

    /**
     * Values are trimmed only when the profile came from load, since the constructor copies them
     * as given.
     */
    public String property(String key, String fallback) { return properties.getOrDefault(key, fallback); }

    private Optional<Path> path(String key) {
        String value = property(key, "");
        return value.isBlank() ? Optional.empty() : Optional.of(Path.of(value));
    }
}
