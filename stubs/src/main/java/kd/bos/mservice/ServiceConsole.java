/*
 * Stand-in for the host's service dispatch. Reads one call per line from standard input,
 * "ServiceName method [json-args]" (the implementation's simple name or its interface's), invokes
 * the method on a new instance of the service with the JSON arguments converted to its parameter
 * types, and prints the result as one line of JSON. A DynamicObject argument is a JSON object
 * naming its entity under "_entity", references given by id; a Triple one has left, middle and
 * right. Tables are created on start, and the SQL file named by system property hr.db.init is run.
 */
package kd.bos.mservice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.apache.commons.lang3.tuple.Triple;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;

public class ServiceConsole {

    private static final String[] PACKAGES = {"kd.hr.hrcs.mservice.", "kd.hr.hrcs.mservice.test."};

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .registerModule(module());

    private static SimpleModule module() {
        SimpleModule module = new SimpleModule();
        module.setDeserializers(new SimpleDeserializers() {
            @Override
            public JsonDeserializer<?> findBeanDeserializer(JavaType type, DeserializationConfig config, BeanDescription beanDesc) throws JsonMappingException {
                return type.hasRawClass(Triple.class) ? tripleDeserializer(type) : super.findBeanDeserializer(type, config, beanDesc);
            }
        });
        return module.addDeserializer(DynamicObject.class, new JsonDeserializer<DynamicObject>() {
            @Override
            public DynamicObject deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                Map<String, Object> map = parser.readValueAs(Map.class);
                return toObject(ORM.type((String) map.get("_entity")), map, new HashMap<>());
            }
        });
    }

    public static void main(String[] args) throws IOException {
        DB.query("select 1");
        String init = System.getProperty("hr.db.init");
        if (init != null) {
            try (Reader script = new FileReader(init)) {
                DB.runScript(script);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                System.out.println(call(line.trim()));
                System.out.flush();
            }
        }
    }

    /** Answers one call line with the result's JSON, or {"error": message}. */
    public static String call(String line) {
        try {
            String[] parts = line.split("\\s+", 3);
            JsonNode args = parts.length > 2 ? MAPPER.readTree(parts[2]) : MAPPER.createArrayNode();
            Class<?> service = serviceClass(parts[0]);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(parts[1]) && method.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = MAPPER.convertValue(args.get(i), MAPPER.constructType(method.getGenericParameterTypes()[i]));
                    }
                    Object target = Modifier.isStatic(method.getModifiers()) ? null : service.getConstructor().newInstance();
                    return MAPPER.writeValueAsString(method.invoke(target, values));
                }
            }
            throw new NoSuchMethodException(parts[0] + "." + parts[1] + " with " + args.size() + " arguments");
        } catch (InvocationTargetException e) {
            return error(e.getCause());
        } catch (Exception e) {
            return error(e);
        }
    }

    private static Class<?> serviceClass(String name) throws ClassNotFoundException {
        String simpleName = name.matches("I[A-Z].*") ? name.substring(1) : name;
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** A triple from a JSON object with left, middle and right, each converted to the type's argument. */
    private static JsonDeserializer<Triple<?, ?, ?>> tripleDeserializer(JavaType type) {
        return new JsonDeserializer<Triple<?, ?, ?>>() {
            @Override
            public Triple<?, ?, ?> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                JsonNode node = parser.readValueAsTree();
                return Triple.of(context.readTreeAsValue(node.get("left"), type.containedTypeOrUnknown(0)),
                        context.readTreeAsValue(node.get("middle"), type.containedTypeOrUnknown(1)),
                        context.readTreeAsValue(node.get("right"), type.containedTypeOrUnknown(2)));
            }
        };
    }

    private static DynamicObject toObject(MainEntityType type, Map<String, Object> map,
                                          Map<String, Map<Object, DynamicObject>> refs) {
        DynamicObject object = new DynamicObject(type);
        map.forEach((key, value) -> {
            if (type.getEntries().containsKey(key)) {
                for (Object row : (List<?>) value) {
                    object.getDynamicObjectCollection(key).add(toObject(type.getEntries().get(key), (Map<String, Object>) row, refs));
                }
            } else if (type.getProperties().containsKey(key)) {
                object.set(key, ORM.toValue(type.getProperties().get(key), value, refs));
            } else if (!"_entity".equals(key)) {
                object.set(key, value);
            }
        });
        return object;
    }

    private static String error(Throwable e) {
        try {
            return MAPPER.writeValueAsString(Collections.singletonMap("error", String.valueOf(e)));
        } catch (IOException io) {
            return "{\"error\":\"" + io.getMessage() + "\"}";
        }
    }
}
