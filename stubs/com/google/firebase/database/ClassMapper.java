// Part of the Firebase Realtime Database stand-in: turns values and model objects into the
// in-memory tree (nested sorted maps of String, Boolean, Long, Double) and back. Model properties
// are public getters/setters and fields, minus those marked @Exclude, as the real mapper reads them.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class ClassMapper {

    /**
     * Firebase key order: keys that are 32-bit integers first, by number, then the rest as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private ClassMapper() {
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long l = Long.parseLong(key);
        return l == (int) l ? (int) l : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /**
     * Converts a value to its tree form. Null values and empty maps are dropped, as the database
     * stores no empty nodes; ServerValue.TIMESTAMP becomes the current time.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        // This uses the client's clock at conversion time; Firebase fills in the server's time
        // when the write reaches the server.
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();

        TreeMap<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                put(node, String.valueOf(i++), toTree(item));
            }
        } else {
            Bean bean = bean(value.getClass());
            try {
                for (Map.Entry<String, Method> getter : bean.getters.entrySet()) {
                    put(node, getter.getKey(), toTree(getter.getValue().invoke(value)));
                }
                for (Map.Entry<String, Field> field : bean.fields.entrySet()) {
                    if (Modifier.isPublic(field.getValue().getModifiers()) && !bean.getters.containsKey(field.getKey())) {
                        put(node, field.getKey(), toTree(field.getValue().get(value)));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not serialize " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    /**
     * Deep copy of a tree value, keeping the iteration order, for a snapshot.
     */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /**
     * The value as DataSnapshot.getValue() gives it: maps, strings, booleans, and whole numbers as
     * Long.
     */
    static Object toPlain(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            return d == Math.rint(d) && Math.abs(d) < 9.0E18 ? (Object) (long) d : value;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /**
     * Converts a tree value to the given type: boxed or primitive scalars, enums, Map/List/Set of
     * a type, or a model class with a no-argument constructor.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        if (value == null) return null;
        Class<?> c = raw(type);
        if (c == Object.class) return toPlain(value);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (value instanceof String && c == String.class || value instanceof Boolean && c != String.class) {
                return value;
            }
            throw failed(value, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(value instanceof Number)) throw failed(value, c);
            Number n = (Number) value;
            if (c == Long.class || c == long.class) return n.longValue();
            // Overflow wraps without notice: a Long of 2147483648 gives -2147483648. Firebase's
            // mapper rejects values outside the 32-bit range.
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            throw failed(value, c);
        }
        if (c.isEnum()) {
            if (!(value instanceof String)) throw failed(value, c);
            return Enum.valueOf((Class) c, (String) value);
        }
        if (!(value instanceof Map)) throw failed(value, c);
        Map<String, Object> node = (Map<String, Object>) value;

        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> list = new ArrayList<>();
            // Every node becomes a list of its values in key order, with the keys dropped: {"0":
            // a, "2": b} gives [a, b]. Firebase's mapper gets [a, null, b] for that node and fails
            // when a node's keys are not array indices.
            for (Object item : node.values()) {
                list.add(convert(item, typeArgument(type, 0)));
            }
            return Set.class.isAssignableFrom(c) ? new HashSet<>(list) : list;
        }

        Bean bean = bean(c);
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            // Keys with neither a setter nor a field are skipped without notice; Firebase's mapper
            // logs a warning for them unless the class carries @IgnoreExtraProperties.
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                Method setter = bean.setters.get(entry.getKey());
                Field field = bean.fields.get(entry.getKey());
                if (setter != null) {
                    setter.invoke(object, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.set(object, convert(entry.getValue(), field.getGenericType()));
                }
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new IllegalStateException("Could not deserialize " + c.getName(), e);
        }
    }

    /**
     * Firebase's mapper raises DatabaseException for conversion failures; these are
     * IllegalStateException, so a catch of DatabaseException will not see them.
     */
    private static IllegalStateException failed(Object value, Class<?> c) {
        return new IllegalStateException("Failed to convert value of type "
                + value.getClass().getName() + " to " + c.getName());
    }

    private static Class<?> raw(Type type) {
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
        return arguments[Math.min(index, arguments.length - 1)];
    }

    /**
     * The properties of a model class: public getters (getX/isX), public setters, and fields that
     * are public or back a getter or setter; @Exclude, static and transient members are left out.
     */
    private static Bean bean(Class<?> c) {
        Bean bean = BEANS.get(c);
        if (bean != null) return bean;
        bean = new Bean();
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getDeclaringClass() == Object.class
                    || m.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            String name = m.getName();
            int params = m.getParameterTypes().length;
            if (params == 0 && m.getReturnType() != void.class && name.matches("(get|is)[A-Z0-9_].*")) {
                bean.getters.put(propertyName(name.substring(name.startsWith("is") ? 2 : 3)), m);
            } else if (params == 1 && name.matches("set[A-Z0-9_].*")) {
                bean.setters.put(propertyName(name.substring(3)), m);
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                String name = f.getName();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)
                        || bean.fields.containsKey(name)) {
                    continue;
                }
                if (Modifier.isPublic(mod) || bean.getters.containsKey(name) || bean.setters.containsKey(name)) {
                    f.setAccessible(true);
                    bean.fields.put(name, f);
                }
            }
        }
        BEANS.put(c, bean);
        return bean;
    }

    /**
     * "IsPremature" gives "isPremature", "UID" gives "uid": the leading capitals are lowered.
     */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static final class Bean {
        final Map<String, Method> getters = new TreeMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
    }
}
