/*
 * Defines message types for health data records and their parts. The parts are a named data type,
 * a value holding one of a long, double, string, enum string or boolean, string-keyed maps of such
 * values, time-stamped points and intervals, origins and devices, and the record type d_2 that
 * ties them together. Each type keeps a static DEFAULT_INSTANCE, handed to ao.a in its static
 * block, and a lazily created PARSER. Its a(ao.f, ...) dispatcher serves the runtime's requests
 * for new instances, builders, field layout and parser. Setters are private, so code outside p
 * writes through the nested builders. Each builder setter calls b() and then forwards to the
 * instance held in this.a, which sets a presence bit in bitField0_ or first swaps in a writable
 * map or list.
 */
package androidx.health.platform.client.a;

import java.util.Map;

public final class p {

    /**
     * Holds a single string name whose presence is tracked by bit 1 of bitField0_; d_2 keeps one
     * of these as dataType_. A new instance starts with an empty name and no bits set, and outside
     * code fills it through the builder obtained from e().
     */
    public static final class e extends ao<p.e, p.e.a_2> implements v {
        public static final int NAME_FIELD_NUMBER = 1;
        private static final p.e DEFAULT_INSTANCE;
        /**
         * Volatile so that a parser stored by one thread inside the synchronized block in
         * GET_PARSER is seen by threads that read it without taking the lock; it stays null until
         * the first GET_PARSER request.
         */
        private static volatile bs<p.e> PARSER;
        /**
         * Bit 1 records that name_ was explicitly set, so a name set to empty text can still be
         * told apart from one never set.
         */
        private int bitField0_;
        private String name_;

        /**
         * The constructor is private and hands the shared default to the superclass, so code
         * outside p obtains a builder through e().
         */
        public static final class a_2 extends ao.a_2<p.e, p.e.a_2> implements v {
            private a_2() {
                super(p.e.DEFAULT_INSTANCE);
            }

            /**
             * Calls b() before writing to the held instance this.a, then forwards to the private
             * setter; returning this lets calls chain, as in e().a(value).
             */
            public p.e.a_2 a(String value) {
                b();
                ((p.e) this.a).a(value);
                return this;
            }
        }

        static {
            // The default must exist before ao.a receives it and before any builder is made,
            // because the builder constructor passes DEFAULT_INSTANCE to its superclass; both
            // steps run here once, when the class is first initialized.
            DEFAULT_INSTANCE = new p.e();
            ao.a(p.e.class, DEFAULT_INSTANCE);
        }

        private e() {
            // Empty name and no presence bit, which is also the state DEFAULT_INSTANCE keeps.
            this.name_ = "";
        }

        private void a(String value) {
            // getClass() on a null reference throws NullPointerException, so null is rejected
            // before either field changes.
            value.getClass();
            // The bit is set even when value is empty text, so presence does not depend on the
            // content; bit 1 is the only bit this type sets.
            this.bitField0_ |= 1;
            this.name_ = value;
        }

        /**
         * Casts DEFAULT_INSTANCE.u() to the builder type; each new e is started here.
         */
        public static p.e.a_2 e() {
            return (p.e.a_2) DEFAULT_INSTANCE.u();
        }

        // Handles the operations the message runtime asks of this type.
        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            // Each runtime request maps to one case; an ao.f value not listed throws
            // UnsupportedOperationException instead of returning null.
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new p.e();
                case NEW_BUILDER:
                    return new p.e.a_2();
                case BUILD_MESSAGE_INFO:
                    // Names the fields for the runtime's field layout, the presence word
                    // bitField0_ first and then name_; these strings must match the declared field
                    // names exactly.
                    Object[] objects = new Object[2];
                    objects[0] = "bitField0_";
                    objects[1] = "name_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Double-checked locking: the volatile field is read once into a local, and
                    // only when that is null is the class lock taken and the field read again, so
                    // racing threads end up sharing one parser.
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (p.e.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    // Returns 1 without looking at any field, and the SET case below ignores its
                    // argument, so no per-instance result is stored.
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Holds one value of five kinds in value_, with valueCase_ naming which: a long, a double, a
     * string, an enum value carried as a string, or a boolean. It is the value type of the
     * string-keyed values_ maps in b_2, d_2, g and h.
     */
    public static final class i extends ao<i, i.a_2> implements z {
        public static final int BOOLEAN_VAL_FIELD_NUMBER = 5;
        public static final int DOUBLE_VAL_FIELD_NUMBER = 2;
        public static final int ENUM_VAL_FIELD_NUMBER = 4;
        public static final int LONG_VAL_FIELD_NUMBER = 1;
        private static final i DEFAULT_INSTANCE;
        private static volatile bs<i> PARSER;
        public static final int STRING_VAL_FIELD_NUMBER = 3;
        /**
         * Boxed value for the current case: Long for 1, Double for 2, String for 3 and 4, Boolean
         * for 5; it stays null while valueCase_ is 0 since no setter has run.
         */
        private Object value_;
        /**
         * Case numbers equal the field-number constants above (long 1, double 2, string 3, enum 4,
         * boolean 5), and 0 means no value is held.
         */
        private int valueCase_;

        public static final class a_2 extends ao.a_2<i, i.a_2> implements z {
            private a_2() {
                super(i.DEFAULT_INSTANCE);
            }

            /**
             * The five builder setters share one pattern, b() first and then the matching private
             * setter on this.a. Overloading picks a(long), a(double), a(String) or a(boolean) by
             * argument type. An int literal such as 3 widens to long and selects a(long), storing
             * case 1 rather than case 2.
             */
            public i.a_2 a(long value) {
                b();
                ((i) this.a).a(value);
                return this;
            }

            public i.a_2 a(double value) {
                b();
                ((i) this.a).a(value);
                return this;
            }

            public i.a_2 a(String value) {
                b();
                ((i) this.a).a(value);
                return this;
            }

            /**
             * Stores into case 4 rather than 3 even though the argument type matches a(String);
             * picking the wrong one changes which field the text is written as.
             */
            public i.a_2 b(String value) {
                b();
                ((i) this.a).b(value);
                return this;
            }

            public i.a_2 a(boolean value) {
                b();
                ((i) this.a).a(value);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE = new i();
            ao.a(i.class, DEFAULT_INSTANCE);
        }

        /**
         * Case 0 marks an empty value; DEFAULT_INSTANCE stays in this state with value_ null.
         */
        private i() {
            this.valueCase_ = 0;
        }

        public static i.a_2 e() {
            return (i.a_2) DEFAULT_INSTANCE.u();
        }

        /**
         * Each setter overwrites both fields together, so a new kind drops the old one: a(7L) then
         * a(true) leaves valueCase_ 5 and value_ Boolean.TRUE, with the 7 gone.
         */
        private void a(long value) {
            this.valueCase_ = 1;
            this.value_ = Long.valueOf(value);
        }

        private void a(double value) {
            this.valueCase_ = 2;
            this.value_ = Double.valueOf(value);
        }

        /**
         * A null argument throws NullPointerException before the case changes, so a failed call
         * leaves the previous value and case intact.
         */
        private void a(String value) {
            value.getClass();
            this.valueCase_ = 3;
            this.value_ = value;
        }

        /**
         * Same storage as a(String) but tagged case 4, the ENUM_VAL field; the string is kept
         * exactly as given.
         */
        private void b(String value) {
            value.getClass();
            this.valueCase_ = 4;
            this.value_ = value;
        }

        private void a(boolean value) {
            this.valueCase_ = 5;
            this.value_ = Boolean.valueOf(value);
        }

        /**
         * Returns the shared default itself, not a new instance; the map entry descriptors in this
         * file pass it as the default map value.
         */
        public static i f() {
            return DEFAULT_INSTANCE;
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new i();
                case NEW_BUILDER:
                    return new i.a_2();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[2];
                    // value_ and valueCase_ are the only two fields listed, and together they
                    // carry all five cases.
                    objects[0] = "value_";
                    objects[1] = "valueCase_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (i.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Wraps a single string-keyed map of i values; d_2 holds three of these in min_, max_ and
     * avg_.
     */
    public static final class b_2 extends ao<p.b_2, p.b_2.a_2> implements r {
        private static final p.b_2 DEFAULT_INSTANCE;
        private static volatile bs<p.b_2> PARSER;
        public static final int VALUES_FIELD_NUMBER = 1;
        /**
         * Starts as bd.a() and is listed in BUILD_MESSAGE_INFO with the b_3 descriptor directly
         * after its name.
         */
        private bd<String, i> values_;

        public static final class a_2 extends ao.a_2<p.b_2, p.b_2.a_2> implements r {
            private a_2() {
                super(p.b_2.DEFAULT_INSTANCE);
            }
        }

        // Map entry descriptor for the values map.
        private static final class b_3 {
            static final bc<String, i> a;

            static {
                // Key kind STRING and value kind MESSAGE, with i.f() as the value default; the
                // holder class is initialized only when b_3.a is first read, which here happens in
                // BUILD_MESSAGE_INFO.
                a = bc.a(do_.a_2.STRING, "", do_.a_2.MESSAGE, i.f());
            }
        }

        static {
            DEFAULT_INSTANCE = new p.b_2();
            ao.a(p.b_2.class, DEFAULT_INSTANCE);
        }

        private b_2() {
            this.values_ = bd.a();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new p.b_2();
                case NEW_BUILDER:
                    return new p.b_2.a_2();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[2];
                    objects[0] = "values_";
                    // A map field's name is followed by its entry descriptor, so these two slots
                    // belong together and must move together.
                    objects[1] = b_3.a;
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (p.b_2.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Holds a time range twice, as epoch-millisecond longs and as local date-time strings, plus a
     * zone offset in seconds. It also holds two string-keyed maps, of double and of long values,
     * and a list of c_2 origins.
     */
    public static final class a_2 extends ao<p.a_2, p.a_2.a_3> implements q {
        public static final int DATA_ORIGINS_FIELD_NUMBER = 8;
        public static final int DOUBLE_VALUES_FIELD_NUMBER = 6;
        public static final int END_LOCAL_DATE_TIME_FIELD_NUMBER = 4;
        public static final int END_TIME_EPOCH_MS_FIELD_NUMBER = 2;
        private static final p.a_2 DEFAULT_INSTANCE;
        public static final int LONG_VALUES_FIELD_NUMBER = 7;
        private static volatile bs<p.a_2> PARSER;
        public static final int START_LOCAL_DATE_TIME_FIELD_NUMBER = 3;
        public static final int START_TIME_EPOCH_MS_FIELD_NUMBER = 1;
        public static final int ZONE_OFFSET_SECONDS_FIELD_NUMBER = 5;
        private int bitField0_;
        /**
         * List of c_2 elements; BUILD_MESSAGE_INFO gives p.c_2.class after the name so the element
         * type is known for this list.
         */
        private ar.i<p.c_2> dataOrigins_;
        private bd<String, Double> doubleValues_;
        private String endLocalDateTime_;
        private long endTimeEpochMs_;
        private bd<String, Long> longValues_;
        private String startLocalDateTime_;
        private long startTimeEpochMs_;
        private int zoneOffsetSeconds_;

        public static final class a_3 extends ao.a_2<p.a_2, p.a_2.a_3> implements q {
            private a_3() {
                super(p.a_2.DEFAULT_INSTANCE);
            }
        }

        // Map entry descriptor for the double values map.
        private static final class b_2 {
            static final bc<String, Double> a;

            static {
                // Double values default to 0.0 and, in c_2 below, INT64 long values to 0; both
                // maps use STRING keys.
                a = bc.a(do_.a_2.STRING, "", do_.a_2.DOUBLE, Double.valueOf(0.0d));
            }
        }

        // Map entry descriptor for the long values map.
        private static final class c_2 {
            static final bc<String, Long> a;

            static {
                a = bc.a(do_.a_2.STRING, "", do_.a_2.INT64, Long.valueOf(0L));
            }
        }

        static {
            DEFAULT_INSTANCE = new p.a_2();
            ao.a(p.a_2.class, DEFAULT_INSTANCE);
        }

        /**
         * Containers start from bd.a() and A(), and strings from empty text; the long and int
         * fields keep Java's zero defaults.
         */
        private a_2() {
            this.doubleValues_ = bd.a();
            this.longValues_ = bd.a();
            this.startLocalDateTime_ = "";
            this.endLocalDateTime_ = "";
            this.dataOrigins_ = A();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new p.a_2();
                case NEW_BUILDER:
                    return new p.a_2.a_3();
                case BUILD_MESSAGE_INFO:
                    // Twelve slots: the presence word, five scalar or string fields, then
                    // doubleValues_ and longValues_ each followed by its descriptor, and
                    // dataOrigins_ followed by its element class. The names follow field numbers 1
                    // to 8 in order.
                    Object[] objects = new Object[12];
                    objects[0] = "bitField0_";
                    objects[1] = "startTimeEpochMs_";
                    objects[2] = "endTimeEpochMs_";
                    objects[3] = "startLocalDateTime_";
                    objects[4] = "endLocalDateTime_";
                    objects[5] = "zoneOffsetSeconds_";
                    objects[6] = "doubleValues_";
                    objects[7] = p.a_2.b_2.a;
                    objects[8] = "longValues_";
                    objects[9] = p.a_2.c_2.a;
                    objects[10] = "dataOrigins_";
                    objects[11] = p.c_2.class;
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (p.a_2.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Describes one data record: its type, uid, origin, device, client id and version, several
     * times with zone offsets, and a recording method. It also holds a string-keyed values map, a
     * list of g points, min, max and avg summaries as b_2, and a map of named b_2 sub-type lists.
     */
    public static final class d_2 extends ao<p.d_2, p.d_2.a_2> implements u {
        public static final int AVG_FIELD_NUMBER = 18;
        public static final int CLIENT_ID_FIELD_NUMBER = 11;
        public static final int CLIENT_VERSION_FIELD_NUMBER = 12;
        public static final int DATA_ORIGIN_FIELD_NUMBER = 5;
        public static final int DATA_TYPE_FIELD_NUMBER = 1;
        private static final p.d_2 DEFAULT_INSTANCE;
        public static final int DEVICE_FIELD_NUMBER = 13;
        public static final int END_TIME_MILLIS_FIELD_NUMBER = 10;
        public static final int END_ZONE_OFFSET_SECONDS_FIELD_NUMBER = 20;
        public static final int INSTANT_TIME_MILLIS_FIELD_NUMBER = 8;
        public static final int MAX_FIELD_NUMBER = 17;
        public static final int MIN_FIELD_NUMBER = 16;
        public static final int ORIGIN_SAMPLE_UID_FIELD_NUMBER = 14;
        public static final int ORIGIN_SERIES_UID_FIELD_NUMBER = 4;
        private static volatile bs<p.d_2> PARSER;
        public static final int RECORDING_METHOD_FIELD_NUMBER = 23;
        public static final int SERIES_VALUES_FIELD_NUMBER = 15;
        public static final int START_TIME_MILLIS_FIELD_NUMBER = 9;
        public static final int START_ZONE_OFFSET_SECONDS_FIELD_NUMBER = 19;
        public static final int SUB_TYPE_DATA_LISTS_FIELD_NUMBER = 22;
        public static final int UID_FIELD_NUMBER = 3;
        public static final int UPDATE_TIME_MILLIS_FIELD_NUMBER = 7;
        public static final int VALUES_FIELD_NUMBER = 2;
        public static final int ZONE_OFFSET_SECONDS_FIELD_NUMBER = 6;
        private p.b_2 avg_;
        private int bitField0_;
        private String clientId_;
        private long clientVersion_;
        private p.c_2 dataOrigin_;
        private p.e dataType_;
        private p.f device_;
        private long endTimeMillis_;
        private int endZoneOffsetSeconds_;
        private long instantTimeMillis_;
        private p.b_2 max_;
        private p.b_2 min_;
        private String originSampleUid_;
        private String originSeriesUid_;
        private int recordingMethod_;
        /**
         * Each key holds one b_2 list of h intervals; a put through the builder replaces any list
         * already stored under that key.
         */
        private bd<String, p.d_2.b_2> subTypeDataLists_;
        private ar.i<g> seriesValues_;
        private long startTimeMillis_;
        private int startZoneOffsetSeconds_;
        private String uid_;
        private long updateTimeMillis_;
        /**
         * Uses the same i value type as g, h and b_2, but is described by its own d_3 descriptor.
         */
        private bd<String, i> values_;
        private int zoneOffsetSeconds_;

        /**
         * Setters follow the b()-then-forward pattern, but the builder's overload letters do not
         * match the private setter letters. For example, a(int) calls c(int), which sets
         * zoneOffsetSeconds_, so check the mapping before editing.
         */
        public static final class a_2 extends ao.a_2<p.d_2, p.d_2.a_2> implements u {
            private a_2() {
                super(p.d_2.DEFAULT_INSTANCE);
            }

            public p.d_2.a_2 a(p.e dataType) {
                b();
                ((p.d_2) this.a).a(dataType);
                return this;
            }

            /**
             * Both arguments are null-checked before b() runs, so a null key or value throws
             * NullPointerException with the map untouched; a repeated key replaces its earlier
             * value, as Map put does.
             */
            public p.d_2.a_2 a(String key, i value) {
                key.getClass();
                value.getClass();
                b();
                ((p.d_2) this.a).i().put(key, value);
                return this;
            }

            public p.d_2.a_2 a(String value) {
                b();
                ((p.d_2) this.a).a(value);
                return this;
            }

            public p.d_2.a_2 a(p.c_2 dataOrigin) {
                b();
                ((p.d_2) this.a).a(dataOrigin);
                return this;
            }

            /**
             * Forwards to c(int), the zone offset setter with bit 0x10, not to a method named a.
             */
            public p.d_2.a_2 a(int value) {
                b();
                ((p.d_2) this.a).c(value);
                return this;
            }

            /**
             * The long setters map a to update time, b to instant time, c to start time, d to end
             * time and e to client version; each sets its own presence bit.
             */
            public p.d_2.a_2 a(long value) {
                b();
                ((p.d_2) this.a).a(value);
                return this;
            }

            public p.d_2.a_2 b(long value) {
                b();
                ((p.d_2) this.a).b(value);
                return this;
            }

            public p.d_2.a_2 c(long value) {
                b();
                ((p.d_2) this.a).c(value);
                return this;
            }

            public p.d_2.a_2 d(long value) {
                b();
                ((p.d_2) this.a).d(value);
                return this;
            }

            public p.d_2.a_2 b(String value) {
                b();
                ((p.d_2) this.a).b(value);
                return this;
            }

            public p.d_2.a_2 e(long value) {
                b();
                ((p.d_2) this.a).e(value);
                return this;
            }

            public p.d_2.a_2 a(p.f device) {
                b();
                ((p.d_2) this.a).a(device);
                return this;
            }

            /**
             * Appends one point per call to seriesValues_, so points end up in call order.
             */
            public p.d_2.a_2 a(g seriesValue) {
                b();
                ((p.d_2) this.a).a(seriesValue);
                return this;
            }

            /**
             * b(int) sets startZoneOffsetSeconds_ through d(int), c(int) below sets
             * endZoneOffsetSeconds_ through e(int), and d(int) sets recordingMethod_ through
             * f(int).
             */
            public p.d_2.a_2 b(int value) {
                b();
                ((p.d_2) this.a).d(value);
                return this;
            }

            public p.d_2.a_2 c(int value) {
                b();
                ((p.d_2) this.a).e(value);
                return this;
            }

            /**
             * Same order as the values map setter: null checks first, then b(), then put into the
             * writable sub-type map from G(), replacing any list already under the key.
             */
            public p.d_2.a_2 a(String key, p.d_2.b_2 subTypeData) {
                key.getClass();
                subTypeData.getClass();
                b();
                ((p.d_2) this.a).G().put(key, subTypeData);
                return this;
            }

            public p.d_2.a_2 d(int value) {
                b();
                ((p.d_2) this.a).f(value);
                return this;
            }
        }

        /**
         * Holds an ordered list of h intervals; d_2 stores one per key in subTypeDataLists_, and
         * d_2's c_2 descriptor uses this type's default as the map default.
         */
        public static final class b_2 extends ao<p.d_2.b_2, p.d_2.b_2.a_2> implements t {
            private static final p.d_2.b_2 DEFAULT_INSTANCE;
            private static volatile bs<p.d_2.b_2> PARSER;
            public static final int VALUES_FIELD_NUMBER = 1;
            private ar.i<h> values_;

            public static final class a_2 extends ao.a_2<p.d_2.b_2, p.d_2.b_2.a_2> implements t {
                private a_2() {
                    super(p.d_2.b_2.DEFAULT_INSTANCE);
                }

                /**
                 * Accepts any Iterable of h or its subtypes, so an existing List or Set of
                 * intervals can be passed as is.
                 */
                public p.d_2.b_2.a_2 a(Iterable<? extends h> iterable) {
                    b();
                    ((p.d_2.b_2) this.a).a(iterable);
                    return this;
                }
            }

            static {
                DEFAULT_INSTANCE = new p.d_2.b_2();
                ao.a(p.d_2.b_2.class, DEFAULT_INSTANCE);
            }

            private b_2() {
                // Starts from A(); h() swaps it before the first write.
                this.values_ = A();
            }

            // Replaces an immutable values list with a mutable copy.
            private void h() {
                ar.i<h> list = this.values_;
                // a() on the list decides whether it can be written in place; only when it cannot
                // is ao.a(list) used for a replacement, so a list that is already writable is not
                // copied again on each call.
                if (!list.a()) {
                    this.values_ = ao.a(list);
                }
            }

            private void a(Iterable<? extends h> iterable) {
                // h() must run first so the list handed on is the writable one, not the one the
                // instance started with.
                h();
                androidx.health.platform.client.a.a_2.a(iterable, this.values_);
            }

            /**
             * Static entry point that hands the bytes and the shared default to ao.a and returns
             * the result typed as b_2.
             */
            public static p.d_2.b_2 a(byte[] bytes) {
                return ao.a(DEFAULT_INSTANCE, bytes);
            }

            public static p.d_2.b_2.a_2 e() {
                return (p.d_2.b_2.a_2) DEFAULT_INSTANCE.u();
            }

            /**
             * Shared default instance, passed by d_2's c_2 descriptor as the default map value.
             */
            public static p.d_2.b_2 f() {
                return DEFAULT_INSTANCE;
            }

            @Override
            protected final Object a(ao.f method, Object arg1, Object arg2) {
                switch (method) {
                    case NEW_MUTABLE_INSTANCE:
                        return new p.d_2.b_2();
                    case NEW_BUILDER:
                        return new p.d_2.b_2.a_2();
                    case BUILD_MESSAGE_INFO:
                        // Same layout as the other list fields, the field name followed by its
                        // element class h.
                        return a(DEFAULT_INSTANCE, "", new Object[]{"values_", h.class});
                    case GET_DEFAULT_INSTANCE:
                        return DEFAULT_INSTANCE;
                    case GET_PARSER:
                        bs parser = PARSER;
                        if (parser == null) {
                            synchronized (p.d_2.b_2.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        return Byte.valueOf((byte) 1);
                    case SET_MEMOIZED_IS_INITIALIZED:
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }
        }

        // Map entry descriptor for the values map.
        private static final class d_3 {
            static final bc<String, i> a;

            static {
                a = bc.a(do_.a_2.STRING, "", do_.a_2.MESSAGE, i.f());
            }
        }

        // Map entry descriptor for the sub-type data lists map.
        private static final class c_2 {
            static final bc<String, p.d_2.b_2> a;

            static {
                // STRING keys and MESSAGE values with b_2's shared default, read lazily on first
                // use of c_2.a just like the values descriptor above.
                a = bc.a(do_.a_2.STRING, "", do_.a_2.MESSAGE, p.d_2.b_2.f());
            }
        }

        static {
            DEFAULT_INSTANCE = new p.d_2();
            ao.a(p.d_2.class, DEFAULT_INSTANCE);
        }

        /**
         * Both maps start from bd.a(), the series list from A() and the four strings from empty
         * text; message fields such as dataType_, dataOrigin_ and device_ stay null until set.
         */
        private d_2() {
            this.values_ = bd.a();
            this.subTypeDataLists_ = bd.a();
            this.uid_ = "";
            this.originSeriesUid_ = "";
            this.clientId_ = "";
            this.originSampleUid_ = "";
            this.seriesValues_ = A();
        }

        /**
         * Stores the given e itself, not a copy, after the null check, and marks it with bit 0x1.
         */
        private void a(p.e value) {
            value.getClass();
            this.dataType_ = value;
            this.bitField0_ |= 1;
        }

        // Returns the values map, replacing an immutable one with a mutable copy first.
        private bd<String, i> h() {
            // Runs on every put from the builder; once the field holds a writable map the check
            // passes and no further copy is made.
            if (!this.values_.d()) {
                this.values_ = this.values_.b();
            }
            return this.values_;
        }

        /**
         * Exposes h()'s result as a plain Map so the builder can call put on it directly.
         */
        private Map<String, i> i() {
            return h();
        }

        /**
         * Null-checked like the other string setters; marks uid_ with bit 0x2.
         */
        private void a(String value) {
            value.getClass();
            this.bitField0_ |= 2;
            this.uid_ = value;
        }

        /**
         * Stores the given c_2 itself after the null check, with bit 0x8.
         */
        private void a(p.c_2 value) {
            value.getClass();
            this.dataOrigin_ = value;
            this.bitField0_ |= 8;
        }

        /**
         * Marks clientId_ with bit 0x200; empty text still counts as set.
         */
        private void b(String value) {
            value.getClass();
            this.bitField0_ |= 0x200;
            this.clientId_ = value;
        }

        /**
         * Stores the given device itself after the null check, with bit 0x800.
         */
        private void a(p.f value) {
            value.getClass();
            this.device_ = value;
            this.bitField0_ |= 0x800;
        }

        // Replaces an immutable series list with a mutable copy.
        private void E() {
            // Copies only when a() reports the list cannot be written, so repeated adds reuse the
            // same writable list.
            ar.i<g> list = this.seriesValues_;
            if (!list.a()) {
                this.seriesValues_ = ao.a(list);
            }
        }

        /**
         * Null check, then E(), then add, in that order: a null never reaches the list and the add
         * goes to the list E() left in the field.
         */
        private void a(g value) {
            value.getClass();
            E();
            this.seriesValues_.add(value);
        }

        // Returns the sub-type data lists map, replacing an immutable one with a mutable copy first.
        private bd<String, p.d_2.b_2> F() {
            if (!this.subTypeDataLists_.d()) {
                this.subTypeDataLists_ = this.subTypeDataLists_.b();
            }
            return this.subTypeDataLists_;
        }

        private Map<String, p.d_2.b_2> G() {
            return F();
        }

        public static p.d_2.a_2 e() {
            return (p.d_2.a_2) DEFAULT_INSTANCE.u();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new p.d_2();
                case NEW_BUILDER:
                    return new p.d_2.a_2();
                case BUILD_MESSAGE_INFO:
                    // Twenty-six slots: the presence word, then field names in ascending
                    // field-number order from 1 to 23 with 21 absent. Each map name is followed by
                    // its descriptor and seriesValues_ by g.class.
                    Object[] objects = new Object[26];
                    objects[0] = "bitField0_";
                    objects[1] = "dataType_";
                    objects[2] = "values_";
                    objects[3] = d_3.a;
                    objects[4] = "uid_";
                    objects[5] = "originSeriesUid_";
                    objects[6] = "dataOrigin_";
                    objects[7] = "zoneOffsetSeconds_";
                    objects[8] = "updateTimeMillis_";
                    objects[9] = "instantTimeMillis_";
                    objects[10] = "startTimeMillis_";
                    objects[11] = "endTimeMillis_";
                    objects[12] = "clientId_";
                    objects[13] = "clientVersion_";
                    objects[14] = "device_";
                    objects[15] = "originSampleUid_";
                    objects[16] = "seriesValues_";
                    objects[17] = g.class;
                    objects[18] = "min_";
                    objects[19] = "max_";
                    objects[20] = "avg_";
                    objects[21] = "startZoneOffsetSeconds_";
                    objects[22] = "endZoneOffsetSeconds_";
                    objects[23] = "subTypeDataLists_";
                    objects[24] = p.d_2.c_2.a;
                    objects[25] = "recordingMethod_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (p.d_2.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Presence bits set by these setters: dataType 0x1, uid 0x2, dataOrigin 0x8, zoneOffset
         * 0x10, updateTime 0x20, instant 0x40, start 0x80, end 0x100, clientId 0x200,
         * clientVersion 0x400, device 0x800, startZone 0x10000, endZone 0x20000 and
         * recordingMethod 0x40000. Setting update and end time on a fresh instance gives 0x20 |
         * 0x100 = 0x120.
         */
        private void a(long value) {
            this.bitField0_ |= 0x20;
            this.updateTimeMillis_ = value;
        }

        private void b(long value) {
            this.bitField0_ |= 0x40;
            this.instantTimeMillis_ = value;
        }

        /**
         * Reached from the builder's a(int); no range check on the offset.
         */
        private void c(int value) {
            this.bitField0_ |= 0x10;
            this.zoneOffsetSeconds_ = value;
        }

        private void c(long value) {
            this.bitField0_ |= 0x80;
            this.startTimeMillis_ = value;
        }

        /**
         * Reached from the builder's b(int) and stored as given.
         */
        private void d(int value) {
            this.bitField0_ |= 0x10000;
            this.startZoneOffsetSeconds_ = value;
        }

        private void d(long value) {
            this.bitField0_ |= 0x100;
            this.endTimeMillis_ = value;
        }

        /**
         * Reached from the builder's c(int) and stored as given.
         */
        private void e(int value) {
            this.bitField0_ |= 0x20000;
            this.endZoneOffsetSeconds_ = value;
        }

        private void e(long value) {
            this.bitField0_ |= 0x400;
            this.clientVersion_ = value;
        }

        /**
         * Returns the shared default instance, not a new one.
         */
        public static p.d_2 f() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Stores the int as given with no range check; reached from the builder's d(int).
         */
        private void f(int value) {
            this.bitField0_ |= 0x40000;
            this.recordingMethod_ = value;
        }
    }

    /**
     * One series point: an instant time in milliseconds with presence bit 1 and a string-keyed map
     * of i values; d_2 lists these in seriesValues_.
     */
    public static final class g extends ao<g, g.a_2> implements x {
        public static final int INSTANT_TIME_MILLIS_FIELD_NUMBER = 2;
        private static final g DEFAULT_INSTANCE;
        private static volatile bs<g> PARSER;
        public static final int VALUES_FIELD_NUMBER = 1;
        private int bitField0_;
        private long instantTimeMillis_;
        private bd<String, i> values_;

        public static final class a_2 extends ao.a_2<g, g.a_2> implements x {
            private a_2() {
                super(g.DEFAULT_INSTANCE);
            }

            /**
             * Null-checked before b() like the other map builders; h() here is the Map view of
             * g().
             */
            public g.a_2 a(String key, i value) {
                key.getClass();
                value.getClass();
                b();
                ((g) this.a).h().put(key, value);
                return this;
            }

            /**
             * Sets the instant time through a(long), which marks bit 1.
             */
            public g.a_2 a(long value) {
                b();
                ((g) this.a).a(value);
                return this;
            }
        }

        // Map entry descriptor for the values map.
        private static final class b_2 {
            static final bc<String, i> a;

            static {
                a = bc.a(do_.a_2.STRING, "", do_.a_2.MESSAGE, i.f());
            }
        }

        static {
            DEFAULT_INSTANCE = new g();
            ao.a(g.class, DEFAULT_INSTANCE);
        }

        private g() {
            this.values_ = bd.a();
        }

        // Returns the values map, replacing an immutable one with a mutable copy first.
        private bd<String, i> g() {
            // The letters differ from d_2: here g() does the copy and h() wraps it, so renaming
            // one must update the builder's call.
            if (!this.values_.d()) {
                this.values_ = this.values_.b();
            }
            return this.values_;
        }

        private Map<String, i> h() {
            return g();
        }

        public static g.a_2 e() {
            return (g.a_2) DEFAULT_INSTANCE.u();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new g();
                case NEW_BUILDER:
                    return new g.a_2();
                case BUILD_MESSAGE_INFO:
                    // Four slots: presence word, values_ with its descriptor, then
                    // instantTimeMillis_, following field numbers 1 and 2.
                    Object[] objects = new Object[4];
                    objects[0] = "bitField0_";
                    objects[1] = "values_";
                    objects[2] = g.b_2.a;
                    objects[3] = "instantTimeMillis_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (g.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        private void a(long value) {
            this.bitField0_ |= 1;
            this.instantTimeMillis_ = value;
        }
    }

    /**
     * One interval: start and end times in milliseconds with bits 1 and 2, and a string-keyed map
     * of i values; d_2's b_2 holds lists of these.
     */
    public static final class h extends ao<h, h.a_2> implements y {
        public static final int END_TIME_MILLIS_FIELD_NUMBER = 3;
        private static final h DEFAULT_INSTANCE;
        private static volatile bs<h> PARSER;
        public static final int START_TIME_MILLIS_FIELD_NUMBER = 2;
        public static final int VALUES_FIELD_NUMBER = 1;
        private int bitField0_;
        private long endTimeMillis_;
        private long startTimeMillis_;
        private bd<String, i> values_;

        public static final class a_2 extends ao.a_2<h, h.a_2> implements y {
            private a_2() {
                super(h.DEFAULT_INSTANCE);
            }

            public h.a_2 a(String key, i value) {
                key.getClass();
                value.getClass();
                b();
                ((h) this.a).h().put(key, value);
                return this;
            }

            /**
             * a(long) sets the start time and b(long) below the end time; nothing relates the two,
             * so an end before the start is stored as given.
             */
            public h.a_2 a(long value) {
                b();
                ((h) this.a).a(value);
                return this;
            }

            public h.a_2 b(long value) {
                b();
                ((h) this.a).b(value);
                return this;
            }
        }

        // Map entry descriptor for the values map.
        private static final class b_2 {
            static final bc<String, i> a;

            static {
                a = bc.a(do_.a_2.STRING, "", do_.a_2.MESSAGE, i.f());
            }
        }

        static {
            DEFAULT_INSTANCE = new h();
            ao.a(h.class, DEFAULT_INSTANCE);
        }

        private h() {
            this.values_ = bd.a();
        }

        // Returns the values map, replacing an immutable one with a mutable copy first.
        private bd<String, i> g() {
            // Same copy-before-write step as in g and d_2, run on every put from the builder.
            if (!this.values_.d()) {
                this.values_ = this.values_.b();
            }
            return this.values_;
        }

        private Map<String, i> h() {
            return g();
        }

        public static h.a_2 e() {
            return (h.a_2) DEFAULT_INSTANCE.u();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new h();
                case NEW_BUILDER:
                    return new h.a_2();
                case BUILD_MESSAGE_INFO:
                    // Five slots: presence word, values_ with its descriptor, then the start and
                    // end times in field-number order.
                    Object[] objects = new Object[5];
                    objects[0] = "bitField0_";
                    objects[1] = "values_";
                    objects[2] = h.b_2.a;
                    objects[3] = "startTimeMillis_";
                    objects[4] = "endTimeMillis_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (h.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Start time uses bit 1 and end time bit 2, so setting both gives bitField0_ 0x3.
         */
        private void a(long value) {
            this.bitField0_ |= 1;
            this.startTimeMillis_ = value;
        }

        private void b(long value) {
            this.bitField0_ |= 2;
            this.endTimeMillis_ = value;
        }
    }

    /**
     * Carries one application id string with presence bit 1; d_2 uses it for dataOrigin_ and a_2
     * lists it in dataOrigins_.
     */
    public static final class c_2 extends ao<p.c_2, p.c_2.a_2> implements s {
        public static final int APPLICATION_ID_FIELD_NUMBER = 1;
        private static final p.c_2 DEFAULT_INSTANCE;
        private static volatile bs<p.c_2> PARSER;
        private int bitField0_;
        private String applicationId_;

        public static final class a_2 extends ao.a_2<p.c_2, p.c_2.a_2> implements s {
            private a_2() {
                super(p.c_2.DEFAULT_INSTANCE);
            }

            public p.c_2.a_2 a(String value) {
                b();
                ((p.c_2) this.a).a(value);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE = new p.c_2();
            ao.a(p.c_2.class, DEFAULT_INSTANCE);
        }

        private c_2() {
            this.applicationId_ = "";
        }

        /**
         * Null check first, then bit 1 and the new id; a failed call leaves both unchanged.
         */
        private void a(String value) {
            value.getClass();
            this.bitField0_ |= 1;
            this.applicationId_ = value;
        }

        public static p.c_2.a_2 e() {
            return (p.c_2.a_2) DEFAULT_INSTANCE.u();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new p.c_2();
                case NEW_BUILDER:
                    return new p.c_2.a_2();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[2];
                    objects[0] = "bitField0_";
                    objects[1] = "applicationId_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (p.c_2.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Describes a device with four strings, each starting as empty text; the builder's a, b and c
     * set manufacturer, model and type.
     */
    public static final class f extends ao<p.f, p.f.a_2> implements w {
        public static final int IDENTIFIER_FIELD_NUMBER = 1;
        public static final int MANUFACTURER_FIELD_NUMBER = 2;
        public static final int MODEL_FIELD_NUMBER = 3;
        private static final p.f DEFAULT_INSTANCE;
        private static volatile bs<p.f> PARSER;
        public static final int TYPE_FIELD_NUMBER = 4;
        private int bitField0_;
        private String identifier_;
        private String manufacturer_;
        private String model_;
        private String type_;

        public static final class a_2 extends ao.a_2<p.f, p.f.a_2> implements w {
            private a_2() {
                super(p.f.DEFAULT_INSTANCE);
            }

            public p.f.a_2 a(String value) {
                b();
                ((p.f) this.a).a(value);
                return this;
            }

            public p.f.a_2 b(String value) {
                b();
                ((p.f) this.a).b(value);
                return this;
            }

            public p.f.a_2 c(String value) {
                b();
                ((p.f) this.a).c(value);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE = new p.f();
            ao.a(p.f.class, DEFAULT_INSTANCE);
        }

        private f() {
            this.identifier_ = "";
            this.manufacturer_ = "";
            this.model_ = "";
            this.type_ = "";
        }

        /**
         * Manufacturer, model and type use bits 2, 4 and 8, so setting all three through the
         * builder gives bitField0_ 0xE.
         */
        private void a(String value) {
            value.getClass();
            this.bitField0_ |= 2;
            this.manufacturer_ = value;
        }

        private void b(String value) {
            value.getClass();
            this.bitField0_ |= 4;
            this.model_ = value;
        }

        private void c(String value) {
            value.getClass();
            this.bitField0_ |= 8;
            this.type_ = value;
        }

        public static p.f.a_2 e() {
            return (p.f.a_2) DEFAULT_INSTANCE.u();
        }

        @Override
        protected final Object a(ao.f method, Object arg1, Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new p.f();
                case NEW_BUILDER:
                    return new p.f.a_2();
                case BUILD_MESSAGE_INFO:
                    // Presence word followed by the four strings in field-number order 1 to 4.
                    Object[] objects = new Object[5];
                    objects[0] = "bitField0_";
                    objects[1] = "identifier_";
                    objects[2] = "manufacturer_";
                    objects[3] = "model_";
                    objects[4] = "type_";
                    return a(DEFAULT_INSTANCE, "", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    bs parser = PARSER;
                    if (parser == null) {
                        synchronized (p.f.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new ao.b_2<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf((byte) 1);
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }
}
