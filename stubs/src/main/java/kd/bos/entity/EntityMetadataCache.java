/*
 * Stand-in for the platform's metadata cache: reads hr-entities.json from the class path once.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/hr-entities.json")) {
            JsonNode root = new ObjectMapper().readTree(in);
            root.fields().forEachRemaining(f -> TYPES.put(f.getKey(), new MainEntityType(f.getKey(), f.getValue())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entity's metadata, null when the entity is unknown. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.get(entityNumber);
    }

    public static Collection<MainEntityType> getAll() {
        return TYPES.values();
    }
}
