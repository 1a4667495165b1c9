/*
 * Keeps an insertion-ordered map of string keys to JSON-like values and converts it to and from
 * JSON text. The values are String, Number, Boolean, nested JsonDict, lists or DictConvertible.
 * Reading goes parse → readDict → readFields, which calls readList for arrays and recurses for
 * nested objects. Writing goes toJsonString → writeJson → writeObject → writeValue and recurses
 * the same way. The Parcelable methods reuse both paths, so a parcel carries JSON text. toString
 * and toUnlimitedString print an indented, JSON-looking dump through LimitedStringBuilder, and
 * PlistHandler is a SAX handler that fills JsonDict instances from key/value XML elements.
 */
package com.telnonex.support;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class JsonDict
    implements Parcelable
{

    private static final Logger LOG = Logger.forClass(JsonDict.class);

    /**
     * Parcel side of the round trip: it reads the single string written by writeToParcel and
     * parses it. A null string therefore yields a null JsonDict, and malformed text yields an
     * empty one.
     */
    public static final Creator<JsonDict> CREATOR = new Creator<JsonDict>() {

        @Override
        public JsonDict createFromParcel (Parcel source) {

            return fromParcel(source);
        }

        @Override
        public JsonDict[] newArray (int size) {

            return arrayOf(size);
        }

        public JsonDict fromParcel (Parcel in) {

            return parse(in.readString());
        }

        public JsonDict[] arrayOf (int size) {

            return new JsonDict[size];
        }
    };

    /**
     * The LinkedHashMap keeps keys in first-insertion order, which is the order writeObject and
     * writeIndented emit. Putting an existing key again replaces its value but keeps its original
     * position. put rejects nulls and arrays, while putUnchecked admits both.
     */
    private final Map<String, Object> entries = new LinkedHashMap<String, Object>();

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        // The whole dictionary travels as one JSON string, so types are not preserved. An Integer
        // 3 comes back from parse as Long 3, and a Float 1.5f as Double 1.5. DictConvertible
        // values come back as plain JsonDict, and null entries are dropped.
        dest.writeString(toJsonString());
    }

    public String toJsonString() {

        StringWriter ret = new StringWriter();

        JsonWriter writer = new JsonWriter(ret);
        // An IOException, for example from writeValue meeting an unsupported type, is only
        // printed. The method then returns whatever text had been written so far, which can be
        // incomplete JSON.
        try {
            writeJson(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret.getBuffer().toString();
    }


    /**
     * Collects text for toString and toUnlimitedString, and aborts writeIndented by throwing once
     * a length limit is passed. A limit of zero or less disables the check.
     */
    private static final class LimitedStringBuilder {

        private final StringBuffer buffer;
        private final int limit;

        public LimitedStringBuilder(int limit) {

            buffer = new StringBuffer();
            this.limit = limit;
        }

        /**
         * Null objects are skipped. Worked case: with limit 10 and 8 chars already held, appending
         * abcd gives newStrlen 12 and extra 2. Only ab is kept, the truncation note is added, and
         * the exception is thrown, so the final text runs past the limit by the length of the
         * note.
         */
        public LimitedStringBuilder append2 (Object object)
            throws Exception {

            if (null != object) {
                final String str = object.toString();
                final int newStrlen = buffer.length() + str.length();
                if (0 < limit && newStrlen > limit) {
                    final int extra = newStrlen - limit;
                    buffer.append(str.substring(0, str.length() - extra));
                    buffer.append("\nTruncated to ").append(limit);
                    throw new Exception("limit reached");
                } else {
                    buffer.append(str);
                }
            }

            return this;
        }

        @Override
        public String toString() {

            return buffer.toString();
        }
    }

    public String toUnlimitedString() {

        // -1 disables the limit, so append2 never throws for length. The empty catch only matters
        // if some value's toString throws.
        LimitedStringBuilder builder = new LimitedStringBuilder(-1);
        try {
            writeIndented(builder, "");
        } catch (Exception e) {
        }

        return builder.toString();
    }

    /**
     * Expects the text to be a single JSON object. Input whose first token is not an object makes
     * beginObject throw IllegalStateException, which is not an IOException and leaves this method.
     * Null input returns null. Malformed text raising IOException is printed and yields an empty
     * JsonDict rather than a partial one, so callers cannot tell bad input from an empty object.
     */
    public static JsonDict parse (String jsonString) {

        if (null == jsonString) {
            return null;
        }

        JsonReader reader = new JsonReader(new StringReader(jsonString));
        try {
            reader.beginObject();
            JsonDict ret = readDict(reader);
            reader.endObject();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }

        return new JsonDict();
    }

    /**
     * Any stored non-null value is converted with toString, so Long 5 gives 5 and Double 2.5 gives
     * 2.5 as text. The default is returned only when the key is absent or mapped to null.
     */
    public String getString (String key, String defaultValue) {

        Object o = entries.get(key);
        if (null != o) {
            return o.toString();
        }

        return defaultValue;
    }

    /**
     * A missing key leaves o null, so longValue throws NullPointerException and the default is
     * returned silently. A non-Number value throws ClassCastException, which is printed before the
     * default is returned. A Double is truncated, so 7.9 gives 7.
     */
    public Long getLong (String key, Long defaultValue) {

        try {
            Number o = (Number) entries.get(key);
            return Long.valueOf(o.longValue());
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Goes through long so the int range can be checked. A stored 3000000000 fails the check,
     * throws the bare Exception, is printed and returns the default. A stored 2.9 is truncated to
     * 2 first and passes.
     */
    public Integer getInt (String key, Integer defaultValue) {

        try {
            Number o = (Number) entries.get(key);
            final long dbl = o.longValue();
            if (dbl > Integer.MAX_VALUE || dbl < Integer.MIN_VALUE) {
                throw new Exception();
            }
            return Integer.valueOf((int) dbl);
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Converts to float before checking, so a value too large for float becomes infinity and fails
     * the test; NaN fails too, because every comparison with it is false. A Double 1e40 therefore
     * returns the default, while 1e30 is returned as 1e30f.
     */
    public Float getFloat (String key, Float defaultValue) {

        try {
            Number o = (Number) entries.get(key);
            final double dbl = o.floatValue();
            if (!(Math.abs(dbl) <= Float.MAX_VALUE)) {
                throw new Exception();
            }
            return Float.valueOf((float) dbl);
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Uses the same pattern with a primitive default. Infinity and NaN fail the negated range
     * test, and like a missing key or a non-Number value they yield defaultValue.
     */
    public double getDouble (String key, double defaultValue) {

        try {
            Number o = (Number) entries.get(key);
            final double dbl = o.doubleValue();
            if (!(Math.abs(dbl) <= Double.MAX_VALUE)) {
                throw new Exception();
            }
            return dbl;
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return defaultValue;
    }

    public boolean containsKey (String key) {

        return entries.containsKey(key);
    }

    public void clear() {

        entries.clear();
    }

    /**
     * Parses the value's text rather than requiring a Boolean. A stored Boolean true or the string
     * TRUE gives true, while any other present value, such as yes or Long 1, gives false. Only a
     * missing or null entry returns the default.
     */
    public Boolean getBoolean (String key, Boolean defaultValue) {

        try {
            Object o = entries.get(key);
            return Boolean.parseBoolean(o.toString());
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this dictionary; an absent
     * key gives an immutable empty list. A key mapped to null through putUnchecked returns null.
     * The cast only checks that the value is a List; element types are unchecked, so a list of the
     * wrong type fails later, where its elements are used.
     */
    @SuppressWarnings("unchecked")
    public List<String> getStringList (String key) {

        if (entries.containsKey(key)) {
            return (List<String>) entries.get(key);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Matches lists filled by readList, where every JSON number is a Double. Absent keys and wrong
     * element types behave as in getStringList.
     */
    @SuppressWarnings("unchecked")
    public List<Double> getDoubleList (String key) {

        if (entries.containsKey(key)) {
            return (List<Double>) entries.get(key);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Same lookup as getStringList; lists filled by parsing hold a JsonDict for each JSON object
     * element.
     */
    @SuppressWarnings("unchecked")
    public List<JsonDict> getDictList (String key) {

        if (entries.containsKey(key)) {
            return (List<JsonDict>) entries.get(key);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns null, not an empty dictionary, when the key is absent. A value that is present but
     * not a JsonDict throws ClassCastException.
     */
    public JsonDict getDict (String key) {

        if (entries.containsKey(key)) {
            return (JsonDict) entries.get(key);
        } else {
            return null;
        }
    }

    /**
     * A null value is ignored rather than removing the key, so an earlier value under the same key
     * stays in place. Arrays are rejected because writeValue encodes only Collections.
     */
    public JsonDict put (String key, Object value) {

        if (value == null) {
            return this;
        } else {
            // throws on a null key
            key.getClass();
            if (value.getClass().isArray()) {
                throw new IllegalArgumentException("Cant add arrays.  Use List");
            }
            entries.put(key, value);
            return this;
        }
    }

    /**
     * Skips the null-value and array checks but still throws on a null key. A stored null is
     * omitted by writeObject and printed as null by writeIndented. A stored array makes writeValue
     * throw IOException when the dictionary is serialized.
     */
    public JsonDict putUnchecked (String key, Object value) {

        key.getClass();
        entries.put(key, value);
        return this;
    }

    /**
     * Writes this dictionary as one JSON object into a writer the caller owns. Unlike
     * toJsonString, it neither closes the writer nor swallows IOException.
     */
    public void writeJson (JsonWriter writer)
        throws IOException {

        writeObject(writer);
    }

    /**
     * Null values are skipped together with their name, so an entry stored as null disappears from
     * the JSON output.
     */
    private void writeObject (JsonWriter writer)
        throws IOException {

        writer.beginObject();
        final Set<String> keySet = entries.keySet();
        for (String key : keySet) {
            final Object value = entries.get(key);
            if (null == value) {
                continue;
            }
            writer.name(key);
            writeValue(value, writer);
        }
        writer.endObject();
    }

    /**
     * Encodes one value by runtime type, checked in this order. A DictConvertible is converted
     * with toDict first; its UnsupportedEncodingException is an IOException and so propagates.
     * Collection elements follow the same rules, so a null element becomes JSON null even though
     * null map entries are skipped. Any other type, including arrays and Map, raises IOException.
     */
    @SuppressWarnings("unchecked")
    private static void writeValue (Object value, JsonWriter writer)
        throws IOException {

        if (null == value) {
            writer.nullValue();
        } else if (value instanceof String) {
            writer.value((String) value);
        } else if (value instanceof Number) {
            writer.value((Number) value);
        } else if (value instanceof Boolean) {
            Boolean bool = (Boolean) value;
            writer.value(bool.booleanValue());
        } else if (value instanceof JsonDict) {

            ((JsonDict) value).writeObject(writer);
        } else if (value instanceof DictConvertible) {

            ((DictConvertible) value).toDict().writeObject(writer);
        } else if (value instanceof Collection) {

            writer.beginArray();
            for (Object o : (Collection<Object>) value) {
                writeValue(o, writer);
            }
            writer.endArray();
        } else {
            final Class<?> clazz = value.getClass();
            final String msg;
            msg = "Cannot encode value '" + value + "' of type '" + clazz + "' into JSON";
            throw new IOException(msg);
        }
    }

    /**
     * The caller must have consumed BEGIN_ARRAY and must consume END_ARRAY afterwards, because
     * hasNext turns false at the closing bracket and leaves it unread. Every number becomes a
     * Double, even a whole one, unlike object members. Nulls are dropped, so [1, null, 2] gives
     * [1.0, 2.0]. Objects become JsonDict via readFields, and a nested array throws IOException.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readList (JsonReader reader)
        throws IOException {

        List<T> ret = new ArrayList<T>();

        while (reader.hasNext()) {

            JsonToken token = reader.peek();
            switch (token) {
                case STRING: {
                    ret.add((T) reader.nextString());
                    break;
                }
                case NUMBER: {
                    ret.add((T) Double.valueOf(reader.nextDouble()));
                    break;
                }
                case BOOLEAN: {
                    ret.add((T) Boolean.valueOf(reader.nextBoolean()));
                    break;
                }
                case NULL: {
                    reader.skipValue();
                    break;
                }
                case BEGIN_OBJECT: {
                    reader.beginObject();
                    JsonDict dict = new JsonDict();
                    ret.add((T) dict);
                    readFields(reader, dict);
                    reader.endObject();
                    break;
                }
                case END_ARRAY: {
                    return ret;
                }
                case BEGIN_ARRAY:
                case END_OBJECT:
                case END_DOCUMENT:
                case NAME: {
                    throw new IOException("Dont know how to handle " + token.name());
                }
            }
        }

        return ret;
    }

    /**
     * Differs from readList in keeping nulls as entries and in storing numbers as their
     * Double.toString text. For example, [1, null, 2.5] gives the strings 1.0 and 2.5 around a
     * null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readListKeepNulls (JsonReader reader)
        throws IOException {

        List<T> ret = new ArrayList<T>();

        while (reader.hasNext()) {

            JsonToken token = reader.peek();
            switch (token) {
                case STRING: {
                    ret.add((T) reader.nextString());
                    break;
                }
                case NUMBER: {
                    ret.add((T) Double.toString(reader.nextDouble()));
                    break;
                }
                case BOOLEAN: {
                    ret.add((T) Boolean.valueOf(reader.nextBoolean()));
                    break;
                }
                case NULL: {
                    // The null is added before skipValue consumes the token, so list positions
                    // stay aligned with the JSON array.
                    ret.add(null);
                    reader.skipValue();
                    break;
                }
                case BEGIN_OBJECT: {
                    reader.beginObject();
                    JsonDict dict = new JsonDict();
                    ret.add((T) dict);
                    readFields(reader, dict);
                    reader.endObject();
                    break;
                }
                case END_ARRAY: {
                    return ret;
                }
                case BEGIN_ARRAY:
                case END_OBJECT:
                case END_DOCUMENT:
                case NAME: {
                    throw new IOException("Dont know how to handle " + token.name());
                }
            }
        }

        return ret;
    }

    /**
     * Expects the reader positioned just inside an object, after beginObject. It returns before
     * the END_OBJECT, which the caller consumes, as parse does.
     */
    public static JsonDict readDict (JsonReader reader)
        throws IOException {

        final JsonDict ret = new JsonDict();
        readFields(reader, ret);
        return ret;
    }

    /**
     * Same contract as readDict, except that arrays are read with readListKeepNulls.
     */
    public static JsonDict readDictKeepNulls (JsonReader reader)
        throws IOException {

        final JsonDict dict = new JsonDict();
        readFieldsKeepNulls(reader, dict);
        return dict;
    }

    /**
     * Fills dict from the members of the current object until hasNext reports its end. Each NAME
     * is remembered, the next value is stored under it, and then the key is cleared. JSON null
     * members are skipped, so they are absent afterwards and containsKey returns false for them.
     */
    protected static void readFields (JsonReader reader, JsonDict dict)
        throws IOException {

        // the key is forgotten once its value has been read
        String key = null;
        while_loop: while (reader.hasNext()) {
            final JsonToken token = reader.peek();
            switch (token) {
                case STRING: {
                    if (null != key) {
                        dict.put(key, reader.nextString());
                    }
                    key = null;
                    break;
                }
                // Every number is read as a double and stored as Long when it has no fractional
                // part, else as Double: 42 and 42.0 give Long 42, and 4.5 gives Double 4.5. 1e20
                // stays Double, because the cast saturates to Long.MAX_VALUE, which no longer
                // equals it. Integers above 2^53 lose precision in nextDouble, so 9007199254740993
                // is stored as 9007199254740992.
                case NUMBER: {
                    if (null != key) {
                        final double dbl = reader.nextDouble();
                        final long lng = (long) dbl;
                        if (dbl == lng) {
                            dict.put(key, Long.valueOf(lng));
                        } else {
                            dict.put(key, Double.valueOf(dbl));
                        }
                    }
                    key = null;
                    break;
                }
                case BOOLEAN: {
                    if (null != key) {
                        dict.put(key, Boolean.valueOf(reader.nextBoolean()));
                    }
                    key = null;
                    break;
                }
                case NAME: {
                    key = reader.nextName();
                    break;
                }
                // The child is stored before it is filled. readFields returns at the child's
                // closing brace, which endObject then consumes.
                case BEGIN_OBJECT: {
                    reader.beginObject();
                    if (null != key) {
                        final JsonDict newDict = new JsonDict();
                        dict.put(key, newDict);
                        readFields(reader, newDict);
                        reader.endObject();
                    }
                    break;
                }
                case END_OBJECT: {
                    reader.endObject();
                    break while_loop;
                }
                case NULL: {
                    reader.skipValue();
                    key = null;
                    break;
                }
                // beginArray and endArray bracket readList, which stops in front of the closing
                // bracket.
                case BEGIN_ARRAY: {
                    reader.beginArray();
                    dict.put(key, JsonDict.readList(reader));
                    reader.endArray();
                    key = null;
                    break;
                }
                case END_ARRAY: {
                    reader.endArray();
                    key = null;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Same walk as readFields, except that arrays go through readListKeepNulls. Null members are
     * still skipped, and nested objects are read with readFields, so null-keeping applies only to
     * arrays directly in this object.
     */
    protected static void readFieldsKeepNulls (JsonReader reader, JsonDict dict)
        throws IOException {

        // the key is forgotten once its value has been read
        String key = null;
        while_loop: while (reader.hasNext()) {
            final JsonToken token = reader.peek();
            switch (token) {
                case STRING: {
                    if (null != key) {
                        dict.put(key, reader.nextString());
                    }
                    key = null;
                    break;
                }
                case NUMBER: {
                    if (null != key) {
                        final double dbl = reader.nextDouble();
                        final long lng = (long) dbl;
                        if (dbl == lng) {
                            dict.put(key, Long.valueOf(lng));
                        } else {
                            dict.put(key, Double.valueOf(dbl));
                        }
                    }
                    key = null;
                    break;
                }
                case BOOLEAN: {
                    if (null != key) {
                        dict.put(key, Boolean.valueOf(reader.nextBoolean()));
                    }
                    key = null;
                    break;
                }
                case NAME: {
                    key = reader.nextName();
                    break;
                }
                case BEGIN_OBJECT: {
                    reader.beginObject();
                    if (null != key) {
                        final JsonDict newDict = new JsonDict();
                        dict.put(key, newDict);
                        readFields(reader, newDict);
                        reader.endObject();
                    }
                    break;
                }
                case END_OBJECT: {
                    reader.endObject();
                    break while_loop;
                }
                case NULL: {
                    reader.skipValue();
                    key = null;
                    break;
                }
                case BEGIN_ARRAY: {
                    reader.beginArray();
                    dict.put(key, JsonDict.readListKeepNulls(reader));
                    reader.endArray();
                    key = null;
                    break;
                }
                case END_ARRAY: {
                    reader.endArray();
                    key = null;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Dumps at most 2048 characters through writeIndented. When the limit is hit, the exception is
     * swallowed and the truncated text, ending in the truncation note, is returned.
     */
    @Override
    public String toString() {

        LimitedStringBuilder builder = new LimitedStringBuilder(1024*2);
        try {
            writeIndented(builder, "");
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * Produces readable, JSON-like text that is not guaranteed to parse. Keys and strings are
     * quoted without escaping, null prints as null, and any other value, including a
     * DictConvertible or a nested list, uses its toString. A nested dictionary starts on a new
     * line four spaces past the current pad, and a dictionary inside a list eight. Any exception
     * from append2 stops the output at that point.
     */
    @SuppressWarnings("unchecked")
    private void writeIndented(LimitedStringBuilder builder, String pad)
        throws Exception {

        builder.append2(pad).append2("{");
        final String newPad = pad + "    ";
        boolean firstItem = true;
        // Each comma is written before every item except the first, so no trailing comma follows
        // the last entry.
        for (Map.Entry<String, Object> item : entries.entrySet()) {
            if (firstItem) {
                firstItem = false;
            } else {
                builder.append2(",");
            }
            builder.append2("\n");

            final String key = item.getKey();
            final Object value = item.getValue();
            builder.append2(newPad).append2("\"").append2(key).append2("\": ");

            if (null == value) {
                builder.append2("null");
            } else {
                if (value instanceof Collection) {

                    builder.append2("[");
                    boolean firstInList = true;
                    for (Object obj : (Collection<Object>) value) {
                        if (firstInList) {
                            firstInList = false;
                        } else {
                            builder.append2(",");
                        }
                        if (obj instanceof JsonDict) {
                            builder.append2("\n");
                            ((JsonDict) obj).writeIndented(builder, newPad + "    ");
                        } else if (obj instanceof String) {
                            builder.append2("\"").append2(obj).append2("\"");
                        } else {
                            builder.append2(obj);
                        }
                    }
                    builder.append2("\n").append2(newPad).append2("]");

                } else {
                    if (value instanceof String) {

                        builder.append2("\"").append2(value).append2("\"");

                    } else if (value instanceof JsonDict) {

                        builder.append2("\n");
                        ((JsonDict) value).writeIndented(builder, newPad);

                    } else {

                        builder.append2(value);
                    }
                }
            }
        }

        builder.append2("\n").append2(pad).append2("}");
    }

    /**
     * Lets objects other than JsonDict be stored and serialized. writeValue calls toDict while
     * writing, whereas writeIndented prints such values with their toString.
     */
    public static interface DictConvertible
    {

        JsonDict toDict()
            throws UnsupportedEncodingException;
    }

    /**
     * SAX handler that fills JsonDict instances from plist XML. After <plist>, the content is key
     * elements, each followed by a string, integer or dict value. ParseState moves READ_PLIST →
     * READ_KEY on <plist>, READ_KEY → READ_VALUE on </key>, into READ_STRING or READ_INTEGER on a
     * value tag, and back to READ_KEY on its end tag. The handler serves as its own Locator, so
     * parse errors report line and column counters it updates itself.
     */
    private static final class PlistHandler
        extends DefaultHandler
        implements Locator
    {

        /**
         * The bottom of the stack is the root pushed by the constructor, and the top receives the
         * current pair. A <dict> value attaches its child under currentKey and pushes it, and
         * </dict> pops it.
         */
        Stack<JsonDict> dictStack = new Stack<JsonDict>();
        /**
         * Set from the text seen in READ_KEY state and reused for the following value, including a
         * nested dict.
         */
        String currentKey;

        ParseState state = ParseState.READ_PLIST;

        PlistHandler() {

            dictStack.push(new JsonDict());
        }

        private int lineNumber;
        private int columnNumber;

        @Override
        public void startElement (String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

            // Tags before <plist> are ignored. After it, each key position must hold a <key>
            // element, and starting any element inside a string or integer value is an error.
            switch (state) {
                case READ_PLIST: {

                    if (qName.equals("plist")) {
                        state = ParseState.READ_KEY;
                    }
                    break;
                }
                case READ_KEY: {

                    if (qName.equals("key")) {
                    } else {
                        throw new SAXException("Expected 'key' but was '" + qName + "'");
                    }

                    break;
                }
                case READ_VALUE: {

                    if (qName.equals("string")) {
                        state = ParseState.READ_STRING;
                    } else if (qName.equals("integer")) {
                        state = ParseState.READ_INTEGER;
                    } else if (qName.equals("dict")) {

                        final JsonDict child = new JsonDict();
                        dictStack.peek().put(currentKey, child);
                        dictStack.push(child);
                        state = ParseState.READ_KEY;
                    } else {
                        throw new SAXParseException("Unknown value type '" + qName + "'", this);
                    }
                    break;
                }
                case READ_STRING: {
                    throw new SAXParseException("Parser in bad state", this);
                }
                case READ_INTEGER: {
                    throw new SAXParseException("Parser in bad state", this);
                }
            }
        }

        /**
         * Adds the tag name length plus two to the column counter. </key> moves to expecting a
         * value, and </string> and </integer> return to expecting a key. </dict> pops without
         * changing state, which is already READ_KEY after its last pair.
         */
        @Override
        public void endElement (String uri, String localName, String qName) {

            columnNumber += qName.length() + 2;
            if (qName.equals("key")) {

                state = ParseState.READ_VALUE;
            } else if (qName.equals("dict")) {

                dictStack.pop();
            } else if (qName.equals("string") || qName.equals("integer")) {

                state = ParseState.READ_KEY;
            }
        }

        /**
         * Adds start + length to the column counter, then interprets the text by state. In
         * READ_KEY the text becomes currentKey, and in READ_VALUE only whitespace is allowed
         * between </key> and the value tag. In READ_STRING or READ_INTEGER it is stored under
         * currentKey in the top dictionary.
         */
        @Override
        public void characters (char[] ch, int start, int length)
            throws SAXParseException {

            columnNumber += start + length;
            switch (state) {
                case READ_KEY: {
                    currentKey = new String(ch, start, length);
                    break;
                }
                case READ_VALUE: {
                    if (0 < new String(ch, start, length).trim().length()) {
                        throw new SAXParseException("Invalid state", this);
                    }
                    break;
                }
                case READ_STRING: {
                    JsonDict dict = dictStack.peek();
                    dict.put(currentKey, new String(ch, start, length));
                    break;
                }
                case READ_INTEGER: {
                    JsonDict dict = dictStack.peek();
                    // Integer.parseInt throws NumberFormatException, not a SAX exception, for text
                    // such as 12a. Plist integers are stored as Integer, whereas JSON parsing
                    // yields Long.
                    dict.put(currentKey, Integer.valueOf(Integer.parseInt(new String(ch, start, length))));
                    break;
                }
            }
        }

        /**
         * Advances the position counters: a tab counts as eight columns, a newline moves to the
         * next line at column 1, and any other character counts as one column.
         */
        @Override
        public void ignorableWhitespace (char[] ch, int start, int length) {

            for (int idx = 0; idx < length; ++idx) {
                final char value = ch[start + idx];
                switch (value) {
                    case '\t': {
                        columnNumber += 8;
                        break;
                    }
                    case '\n': {
                        lineNumber += 1;
                        columnNumber = 1;
                        break;
                    }
                    default: {
                        ++columnNumber;
                        break;
                    }
                }
            }
        }

        @Override
        public String getPublicId() {

            return "";
        }

        @Override
        public String getSystemId() {

            return "";
        }

        @Override
        public int getLineNumber() {

            return lineNumber;
        }

        @Override
        public int getColumnNumber() {

            return columnNumber;
        }

        private static enum ParseState
        {
            READ_PLIST,
            READ_KEY,
            READ_VALUE,
            READ_STRING,
            READ_INTEGER;
        }
    }
}
