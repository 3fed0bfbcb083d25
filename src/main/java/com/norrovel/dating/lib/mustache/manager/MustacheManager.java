/*
 * Builds and hands out one shared picker per profile attribute, plus filter pickers for several of
 * them that add a no-preference or blank row. getInstance creates the single manager lazily, and
 * init must run before any getter is used, since every field stays null until then. Calling init
 * again replaces every picker with a fresh one. Each getter returns the same instance every time,
 * so the public selected, excluded and mutexKeysMap fields of a picker are state shared by every
 * caller. The static tables at the end feed both a profile picker and its filter picker, and row
 * order becomes picker order.
 */
package com.norrovel.dating.lib.mustache.manager;

import android.content.Context;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.mustache.MustacheBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one picker per profile attribute (gender, body type, smoking, living with...) with its
 * keys and English labels. The profile pickers list the answers a member gives about himself; the
 * filter pickers list the same answers plus a "No preference" key for searching. Multi-pick
 * attributes use power-of-two keys, so a set of answers is stored as the sum of its keys.
 */
public class MustacheManager {

    /**
     * Created on the first getInstance call and never cleared by this class.
     */
    private static MustacheManager instance;

    /**
     * All pickers below stay null until init runs, so a getter called earlier returns null.
     */
    private MustacheGender gender;
    private MustacheBase matchGender;
    private MustacheBase lookingFor;
    private MustacheDistance distance;
    private MustacheBase relationshipStatus;
    private MustacheBase onOffline;
    private MustacheBase sortby;
    private MustacheEnvironment environment;
    private MustacheHeight height;
    private MustacheWeight weight;
    private MustacheBodyType bodyType;
    private MustacheEyeColor eyeColor;
    private MustacheHairColor hairColor;
    private MustacheEthnicity ethnicity;
    private MustacheReligion religion;
    private MustacheEducation education;
    private MustacheOccupation occupation;
    private MustacheIncome income;
    private MustacheNetWorth netWorth;
    private MustachePolitical political;
    private MustacheAstrologicalSign astrologicalSign;
    private MustachePersonality personality;
    private MustacheLanguage language;
    private MustacheMusic music;
    private MustacheDrinking drinking;
    private MustacheSmoking smoking;
    private MustacheHaveChildren haveChildren;
    private MustacheWantChildren wantChildren;
    private MustacheHavePets havePets;
    private MustacheDisability disability;
    private MustacheBeenPositiveFor beenPositiveFor;
    private MustacheCarBrand carBrand;
    private MustacheBikeType bikeType;
    private MustacheRidingHabits ridingHabits;

    /**
     * Each filter picker reuses a profile table with one extra row, so its keys are a superset of
     * the profile keys and a value saved from the profile picker reads the same here.
     */
    private MustacheBase filterBodyType;
    private MustacheBase filterSmoking;
    private MustacheBase filterEthnicity;
    private MustacheBase filterIncome;
    private MustacheBase filterDisability;
    private MustacheBase filterPersonality;
    private MustacheBikeType filterBikeType;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private MustacheManager() {
    }

    /**
     * Synchronized, so two threads calling this first at the same time cannot create two managers.
     */
    public static synchronized MustacheManager getInstance() {
        if (instance == null) {
            instance = new MustacheManager();
        }
        return instance;
    }

    /**
     * Builds every picker; called once by App before any screen is shown.
     */
    public void init(Context context) {
        // Resolved from resources once per init; the filter rows keep this text, so they show a
        // later locale change only after init runs again.
        String noPreference = context.getString(R.string.No_preference);

        gender = new MustacheGender();
        // Power-of-two keys, so a stored total such as 3 expands through keysOf into Men and
        // Women.
        matchGender = new MustacheBase(new String[][]{{"1", "Men"}, {"2", "Women"}, {"4", "Couples"}});
        // Marriage is 64, not 8; a total of 66 still expands to Dating and Marriage, because each
        // key is a single set bit.
        lookingFor = new MustacheBase(new String[][]{
                {"1", "Friendship"}, {"2", "Dating"}, {"4", "Long-term relationship"}, {"64", "Marriage"}});
        distance = new MustacheDistance();
        // Consecutive keys, including 0 for the dash row, so a value holds one key; read as a
        // total, 3 still means Separated, because keysOf tries each part as a key before expanding
        // bits.
        relationshipStatus = new MustacheBase(new String[][]{
                {"0", "-"}, {"1", "Single"}, {"2", "Divorced"}, {"3", "Separated"}, {"4", "Widowed"},
                {"5", "In a relationship"}});
        // The _GOLD suffix is stripped from the label the picker shows and delivers, so the row
        // reads Invisible.
        onOffline = new MustacheBase(new String[][]{{"1", "Online"}, {"2", "Invisible_GOLD"}});
        sortby = new MustacheBase(new String[][]{
                {"1", "Recently active"}, {"2", "Newest members"}, {"3", "Nearest"}});
        environment = new MustacheEnvironment();
        height = new MustacheHeight();
        weight = new MustacheWeight();
        // BODY_TYPES and the other tables are static fields declared further down; they are filled
        // when the class loads, before init can run, so their place in the file does not matter.
        bodyType = new MustacheBodyType(BODY_TYPES);
        eyeColor = new MustacheEyeColor();
        hairColor = new MustacheHairColor();
        ethnicity = new MustacheEthnicity(ETHNICITIES);
        religion = new MustacheReligion();
        education = new MustacheEducation();
        occupation = new MustacheOccupation();
        income = new MustacheIncome(INCOMES);
        netWorth = new MustacheNetWorth();
        political = new MustachePolitical();
        astrologicalSign = new MustacheAstrologicalSign();
        personality = new MustachePersonality(PERSONALITIES);
        language = new MustacheLanguage();
        music = new MustacheMusic();
        drinking = new MustacheDrinking();
        smoking = new MustacheSmoking(SMOKING);
        haveChildren = new MustacheHaveChildren();
        wantChildren = new MustacheWantChildren();
        havePets = new MustacheHavePets();
        // The added row has only two cells, so it has no short form and getMustacheDataAllAbbr
        // falls back to its full label; its key 1003 is not a single bit, so keysOf finds it only
        // when a part equals it exactly, never by expanding a total.
        disability = new MustacheDisability(withRows(DISABILITIES, new String[]{MustacheDisability.KEY_HIDDEN, "Prefer not to say"}));
        // In a multi-choice picker this map makes ticking the hidden answer untick every other
        // row, and ticking any other row untick the hidden answer.
        Map<String, String> hiddenMutex = new HashMap<>();
        hiddenMutex.put(MustacheDisability.KEY_HIDDEN, "one_to_all");
        disability.mutexKeysMap = hiddenMutex;
        beenPositiveFor = new MustacheBeenPositiveFor();
        carBrand = new MustacheCarBrand();
        // -1 marks the profile list, which has no no-preference row; the filter list below passes
        // 0, the key of its added row.
        bikeType = new MustacheBikeType(BIKE_TYPES, -1);
        ridingHabits = new MustacheRidingHabits();

        // The filter keys of "No preference": body type 5967, smoking 23, ethnicity 8127, the rest 0.
        filterBodyType = new MustacheBase(withRows(BODY_TYPES, new String[]{"5967", noPreference}));
        // Here the extra row is appended after the shared rows; its key must differ from every
        // table key, because a repeated key would overwrite that row's label in the LinkedHashMap
        // and keep the old position.
        filterSmoking = new MustacheBase(withRows(SMOKING, new String[]{"23", noPreference}));
        filterEthnicity = new MustacheBase(withRows(ETHNICITIES, new String[]{"8127", noPreference}));
        // Here the extra row comes first, so the dash sits at the top of the picker.
        filterIncome = new MustacheBase(withRows(new String[][]{{"0", "-"}}, INCOMES));
        // Key 0 adds nothing to a sum: picking No preference together with Herpes delivers a total
        // of 1, which reads back as Herpes alone, while the string 0 matches the key directly and
        // shows No preference.
        filterDisability = new MustacheBase(withRows(new String[][]{{"0", noPreference}}, DISABILITIES));
        filterPersonality = new MustacheBase(withRows(new String[][]{{"0", noPreference}}, PERSONALITIES));
        // Passes 0 as keyNoPreference, matching the key of the first row.
        filterBikeType = new MustacheBikeType(withRows(new String[][]{{"0", noPreference}}, BIKE_TYPES), 0);
    }

    /**
     * Concatenates the rows in argument order, so withRows(TABLE, row) puts the row last and
     * withRows(new String[][]{row}, TABLE) puts it first, with TABLE taken as the varargs array.
     */
    private static String[][] withRows(String[][] rows, String[]... more) {
        List<String[]> list = new ArrayList<>();
        for (String[] row : rows) {
            list.add(row);
        }
        for (String[] row : more) {
            list.add(row);
        }
        // The new outer array holds the same inner row arrays as the tables; only the outer list
        // is new.
        return list.toArray(new String[0][]);
    }

    /**
     * Each getter returns the instance made by the last init, so a selection set on it is visible
     * to every other caller.
     */
    public MustacheGender getGender() {
        return gender;
    }

    public MustacheBase getMatchGender() {
        return matchGender;
    }

    public MustacheBase getLookingFor() {
        return lookingFor;
    }

    public MustacheDistance getDistance() {
        return distance;
    }

    public MustacheBase getRelationshipStatus() {
        return relationshipStatus;
    }

    public MustacheBase getOnOffline() {
        return onOffline;
    }

    public MustacheBase getSortby() {
        return sortby;
    }

    public MustacheEnvironment getEnvironment() {
        return environment;
    }

    public MustacheHeight getHeight() {
        return height;
    }

    public MustacheWeight getWeight() {
        return weight;
    }

    public MustacheBodyType getBodyType() {
        return bodyType;
    }

    public MustacheEyeColor getEyeColor() {
        return eyeColor;
    }

    public MustacheHairColor getHairColor() {
        return hairColor;
    }

    public MustacheEthnicity getEthnicity() {
        return ethnicity;
    }

    public MustacheReligion getReligion() {
        return religion;
    }

    public MustacheEducation getEducation() {
        return education;
    }

    public MustacheOccupation getOccupation() {
        return occupation;
    }

    public MustacheIncome getIncome() {
        return income;
    }

    public MustacheNetWorth getNetWorth() {
        return netWorth;
    }

    public MustachePolitical getPolitical() {
        return political;
    }

    public MustacheAstrologicalSign getAstrologicalSign() {
        return astrologicalSign;
    }

    public MustachePersonality getPersonality() {
        return personality;
    }

    public MustacheLanguage getLanguage() {
        return language;
    }

    public MustacheMusic getMusic() {
        return music;
    }

    public MustacheDrinking getDrinking() {
        return drinking;
    }

    public MustacheSmoking getSmoking() {
        return smoking;
    }

    public MustacheHaveChildren getHaveChildren() {
        return haveChildren;
    }

    public MustacheWantChildren getWantChildren() {
        return wantChildren;
    }

    public MustacheHavePets getHavePets() {
        return havePets;
    }

    public MustacheDisability getDisability() {
        return disability;
    }

    public MustacheBeenPositiveFor getBeenPositiveFor() {
        return beenPositiveFor;
    }

    public MustacheCarBrand getCarBrand() {
        return carBrand;
    }

    public MustacheBikeType getBikeType() {
        return bikeType;
    }

    public MustacheRidingHabits getRidingHabits() {
        return ridingHabits;
    }

    /**
     * The filter getters return the search variants, with the extra row that the profile getters
     * above lack.
     */
    public MustacheBase getFilterBodyType() {
        return filterBodyType;
    }

    public MustacheBase getFilterSmoking() {
        return filterSmoking;
    }

    public MustacheBase getFilterEthnicity() {
        return filterEthnicity;
    }

    public MustacheBase getFilterIncome() {
        return filterIncome;
    }

    public MustacheBase getFilterDisability() {
        return filterDisability;
    }

    public MustacheBase getFilterPersonality() {
        return filterPersonality;
    }

    public MustacheBikeType getFilterBikeType() {
        return filterBikeType;
    }

    // Lists shared by a profile picker and its filter picker.
    private static final String[][] BODY_TYPES = {
            {"5961", "Slim"}, {"5962", "Athletic"}, {"5963", "Average"}, {"5964", "A few extra pounds"},
            {"5965", "Curvy"}, {"5966", "Full figured"}};
    private static final String[][] SMOKING = {
            {"18", "Don't smoke"}, {"19", "Smoke socially"}, {"20", "Smoke regularly"}, {"21", "Trying to quit"}};
    private static final String[][] ETHNICITIES = {
            {"8118", "Asian"}, {"8119", "Black / African descent"}, {"8120", "Latino / Hispanic"},
            {"8121", "Middle Eastern"}, {"8122", "Mixed race"}, {"8123", "Native American"},
            {"8124", "Pacific Islander"}, {"8125", "White / Caucasian"}, {"8126", "Other"}};
    /**
     * Consecutive keys: any part from 1 to 10 matches its own row directly, so such a number is
     * read as one income and never split into bits.
     */
    private static final String[][] INCOMES = {
            {"1", "Less than $50,000"}, {"2", "Average"}, {"3", "$50,000 - $100,000"},
            {"4", "$100,000 - $250,000"}, {"5", "$250,000 - $500,000"}, {"6", "$500,000 - $1 million"},
            {"7", "More than $1 million"}, {"8", "An heir"}, {"9", "Net assets over $5 million"},
            {"10", "Prefer not to disclose"}};
    /**
     * Single-bit keys, so a set of traits is one total: 1 + 32 + 256 = 289 expands back to
     * Adventurous, Funny and Romantic.
     */
    private static final String[][] PERSONALITIES = {
            {"1", "Adventurous"}, {"2", "Ambitious"}, {"4", "Calm"}, {"8", "Caring"}, {"16", "Creative"},
            {"32", "Funny"}, {"64", "Honest"}, {"128", "Outgoing"}, {"256", "Romantic"}, {"512", "Shy"}};
    // Living with: the label with its full name in parentheses, and the short form.
    private static final String[][] DISABILITIES = {
            {"1", "Herpes (HSV)", "Herpes"}, {"2", "HPV (Human papillomavirus)", "HPV"},
            {"4", "HIV (Human immunodeficiency virus)", "HIV"}, {"8", "Hepatitis B (HBV)", "HBV"},
            {"16", "Hepatitis C (HCV)", "HCV"}, {"32", "Chlamydia", "Chlamydia"}, {"64", "Syphilis", "Syphilis"}};
    /**
     * Single-bit keys, so a total such as 18 reads as Sport bike and Scooter (2 + 16).
     */
    private static final String[][] BIKE_TYPES = {
            {"1", "Cruiser"}, {"2", "Sport bike"}, {"4", "Touring"}, {"8", "Dirt bike"}, {"16", "Scooter"},
            {"32", "Other"}};

    /**
     * The gender of the member; the kind keys below decide which stored keys count as male, female
     * or couple.
     */
    public static class MustacheGender extends MustacheBase {
        // Own genders and the gender each one seeks by default, at the same position.
        public String keysOfMale = "1";
        /**
         * Public and mutable; each may hold several keys joined with ",", since hasAny splits
         * them.
         */
        public String keysOfFemale = "2";
        public String keysOfCouple = "4";
        /**
         * 1 and 2 are the Men and Women keys of the matchGender list.
         */
        public Integer matchGenderForMaleFromFB = 1;
        public Integer matchGenderForFemaleFromFB = 2;

        MustacheGender() {
            super(new String[][]{{"1", "Man"}, {"2", "Woman"}, {"4", "Couple"}});
        }

        /**
         * Reads the value as a total, so 3 holds keys 1 and 2 and makes both isMale and isFemale
         * true; a null or empty value gives false.
         */
        public boolean isMale(String keys) {
            return hasAny(keys, keysOfMale);
        }

        public boolean isFemale(String keys) {
            return hasAny(keys, keysOfFemale);
        }

        public boolean isCouple(String keys) {
            return hasAny(keys, keysOfCouple);
        }

        /**
         * Returns true on the first kind key that the value holds, false when none of them is
         * found.
         */
        private boolean hasAny(String keys, String kindKeys) {
            for (String key : kindKeys.split(",")) {
                if (hasKey(keys, key)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class MustacheDistance extends MustacheBase {
        private static final String KEY_ANY = "6";

        MustacheDistance() {
            super(new String[][]{{"1", "10 miles"}, {"2", "25 miles"}, {"3", "50 miles"}, {"4", "100 miles"},
                    {"5", "200 miles"}, {KEY_ANY, "Any distance"}});
        }

        /**
         * Compares one key as a string, so a ","-joined value never matches.
         */
        public boolean isAnyDistance(String key) {
            return KEY_ANY.equals(key);
        }

        /**
         * The distances only gold members may choose, joined with ",".
         */
        public String milesGoldKeys() {
            // Keys 1 and 2 are the 10 and 25 mile rows, given in the ","-joined form that the
            // goldKeys picker option splits.
            return "1,2";
        }

        /**
         * The radius in miles the nearby list asks for; "-8" (no limit) for any distance.
         */
        public String nearbyMiles(String key) {
            // Looks up the exact key; a null or unknown key gives an empty label and so falls to
            // the no-limit result.
            String label = getSourceData(key, "");
            // Keeps the text before the first space: key 2 gives "25 miles" and so "25", while key
            // 6 gives "Any distance", which lacks the suffix.
            return label.endsWith(" miles") ? label.substring(0, label.indexOf(' ')) : "-8";
        }
    }

    public static class MustacheEnvironment extends MustacheBase {
        MustacheEnvironment() {
            // Text keys, which toLong reads as 0: their sums are 0 and a total never expands to
            // them, so only an exact key finds these rows.
            super(new String[][]{{"release", "Release server"}, {"test", "Test server"}});
        }
    }

    public static class MustacheHeight extends MustacheBase {
        MustacheHeight() {
            super(heights());
        }

        // Keys are inches, 4'7" to 7'0".
        private static String[][] heights() {
            // Thirty rows, for inches 55 to 84.
            String[][] rows = new String[30][];
            for (int i = 0; i < rows.length; i++) {
                int inches = 55 + i;
                // Feet come from integer division and the rest is the remaining inches, with
                // centimetres rounded: 67 gives 5'7" (170 cm), since 67 x 2.54 = 170.18.
                rows[i] = new String[]{String.valueOf(inches),
                        inches / 12 + "'" + inches % 12 + "\" (" + Math.round(inches * 2.54) + " cm)"};
            }
            return rows;
        }
    }

    public static class MustacheWeight extends MustacheBase {
        MustacheWeight() {
            super(weights());
        }

        // Keys are pounds, 90 to 350 in steps of 5.
        private static String[][] weights() {
            // 53 rows, because 90 + 52 x 5 = 350.
            String[][] rows = new String[53][];
            for (int i = 0; i < rows.length; i++) {
                int pounds = 90 + i * 5;
                // Kilograms are rounded from pounds x 0.4536: 150 gives 68.04, shown as 68 kg.
                rows[i] = new String[]{String.valueOf(pounds), pounds + " lb (" + Math.round(pounds * 0.4536) + " kg)"};
            }
            return rows;
        }
    }

    public static class MustacheBodyType extends MustacheBase {
        MustacheBodyType(String[][] rows) {
            super(rows);
        }

        /**
         * Like every isX check below, compares a single key as a string, so a ","-joined list or a
         * total that holds the key gives false.
         */
        public boolean isAverage(String key) {
            return "5963".equals(key);
        }
    }

    public static class MustacheEyeColor extends MustacheBase {
        MustacheEyeColor() {
            super(new String[][]{{"1", "Black"}, {"2", "Blue"}, {"3", "Brown"}, {"4", "Gray"}, {"5", "Green"},
                    {"6", "Hazel"}, {"7", "Other"}});
            // Marks key 7 as the Other choice, so isOther and getOtherKey report it.
            setOtherKey("7");
        }
    }

    public static class MustacheHairColor extends MustacheBase {
        MustacheHairColor() {
            super(new String[][]{{"1", "Black"}, {"2", "Blonde"}, {"3", "Brown"}, {"4", "Red"}, {"5", "Gray"},
                    {"6", "White"}, {"7", "Other"}});
            setOtherKey("7");
        }
    }

    public static class MustacheEthnicity extends MustacheBase {
        MustacheEthnicity(String[][] rows) {
            super(rows);
            // Other is the last shared row; filterEthnicity is built as a plain MustacheBase
            // without this call, so isOther is false there.
            setOtherKey("8126");
        }
    }

    public static class MustacheReligion extends MustacheBase {
        MustacheReligion() {
            super(new String[][]{{"1", "Agnostic"}, {"2", "Atheist"}, {"3", "Buddhist"}, {"4", "Catholic"},
                    {"5", "Christian"}, {"6", "Hindu"}, {"7", "Jewish"}, {"8", "Muslim"}, {"9", "Spiritual"},
                    {"10", "Other"}});
            setOtherKey("10");
        }
    }

    public static class MustacheEducation extends MustacheBase {
        MustacheEducation() {
            super(new String[][]{{"1", "High school"}, {"2", "Some college"}, {"3", "Associate degree"},
                    {"4", "Bachelor's degree"}, {"5", "Master's degree"}, {"6", "Doctorate"}, {"7", "Other"}});
            setOtherKey("7");
        }
    }

    public static class MustacheOccupation extends MustacheBase {
        MustacheOccupation() {
            super(new String[][]{{"1", "Student"}, {"2", "Model"}, {"3", "Retired"}, {"4", "Self-employed"},
                    {"5", "Teacher"}, {"6", "Art / Design"}, {"7", "Business / Finance"}, {"8", "Engineering"},
                    {"9", "Healthcare"}, {"10", "Law"}, {"11", "Technology"}, {"12", "Other"}});
            setOtherKey("12");
        }

        public boolean isStudent(String key) {
            return "1".equals(key);
        }

        public boolean isModel(String key) {
            return "2".equals(key);
        }

        public boolean isRetired(String key) {
            return "3".equals(key);
        }

        public boolean isSelfEmployed(String key) {
            return "4".equals(key);
        }

        public boolean isTeacher(String key) {
            return "5".equals(key);
        }
    }

    public static class MustacheIncome extends MustacheBase {
        MustacheIncome(String[][] rows) {
            super(rows);
        }

        /**
         * Key 2 is Average; the filter income list shares these keys, so a filter value gives the
         * same answer here.
         */
        public boolean isAverage(String key) {
            return "2".equals(key);
        }

        public boolean isAnHeir(String key) {
            return "8".equals(key);
        }

        public boolean isNetAssests(String key) {
            return "9".equals(key);
        }

        public boolean isNotToDisclose(String key) {
            return "10".equals(key);
        }
    }

    public static class MustacheNetWorth extends MustacheBase {
        MustacheNetWorth() {
            super(new String[][]{{"1", "Less than $100,000"}, {"2", "$100,000 - $500,000"},
                    {"3", "$500,000 - $1 million"}, {"4", "$1 million - $5 million"},
                    {"5", "$5 million - $10 million"}, {"6", "More than $10 million"},
                    {"7", "Prefer not to disclose"}});
        }

        public boolean isPreferNotToDisclose(String key) {
            return "7".equals(key);
        }
    }

    public static class MustachePolitical extends MustacheBase {
        MustachePolitical() {
            super(new String[][]{{"1", "Very liberal"}, {"2", "Liberal"}, {"3", "Moderate"}, {"4", "Conservative"},
                    {"5", "Very conservative"}, {"6", "Not political"}, {"7", "Other"}});
            setOtherKey("7");
        }
    }

    public static class MustacheAstrologicalSign extends MustacheBase {
        MustacheAstrologicalSign() {
            super(new String[][]{{"1", "Aries"}, {"2", "Taurus"}, {"3", "Gemini"}, {"4", "Cancer"}, {"5", "Leo"},
                    {"6", "Virgo"}, {"7", "Libra"}, {"8", "Scorpio"}, {"9", "Sagittarius"}, {"10", "Capricorn"},
                    {"11", "Aquarius"}, {"12", "Pisces"}});
        }
    }

    public static class MustachePersonality extends MustacheBase {
        MustachePersonality(String[][] rows) {
            super(rows);
        }
    }

    public static class MustacheLanguage extends MustacheBase {
        MustacheLanguage() {
            // Single-bit keys, so several languages form one total: English and German are 1 + 4 =
            // 5.
            super(new String[][]{{"1", "English"}, {"2", "French"}, {"4", "German"}, {"8", "Italian"},
                    {"16", "Spanish"}, {"32", "Portuguese"}, {"64", "Chinese"}, {"128", "Japanese"},
                    {"256", "Arabic"}, {"512", "Russian"}});
        }
    }

    public static class MustacheMusic extends MustacheBase {
        MustacheMusic() {
            // Single-bit keys; a total of 96 expands to Pop and R&B (32 + 64).
            super(new String[][]{{"1", "Classical"}, {"2", "Country"}, {"4", "Electronic"}, {"8", "Hip hop"},
                    {"16", "Jazz"}, {"32", "Pop"}, {"64", "R&B"}, {"128", "Rock"}});
        }
    }

    public static class MustacheDrinking extends MustacheBase {
        MustacheDrinking() {
            super(new String[][]{{"1", "Don't drink"}, {"2", "Drink socially"}, {"3", "Drink regularly"},
                    {"4", "Trying to quit"}});
        }

        public boolean isDontDrink(String key) {
            return "1".equals(key);
        }

        public boolean isDrinkSocially(String key) {
            return "2".equals(key);
        }

        public boolean isDrinkRegularly(String key) {
            return "3".equals(key);
        }

        public boolean isTryToQuit(String key) {
            return "4".equals(key);
        }
    }

    public static class MustacheSmoking extends MustacheBase {
        MustacheSmoking(String[][] rows) {
            super(rows);
        }

        /**
         * These keys come from SMOKING; the filter list adds 23, which none of these checks match.
         */
        public boolean isDontSmoke(String key) {
            return "18".equals(key);
        }

        public boolean isSmokeSocially(String key) {
            return "19".equals(key);
        }

        public boolean isSmokeRegularly(String key) {
            return "20".equals(key);
        }

        public boolean isTryToQuit(String key) {
            return "21".equals(key);
        }
    }

    public static class MustacheHaveChildren extends MustacheBase {
        MustacheHaveChildren() {
            super(new String[][]{{"1", "No"}, {"2", "No, but fine if my partner has"}, {"3", "Yes, one"},
                    {"4", "Yes, adult (grown)"}, {"5", "Yes, and want more"}, {"6", "Yes, they live at home"},
                    {"7", "Yes, they live away from home"}, {"8", "Yes, they live at home sometimes"}});
        }

        public boolean isNo(String key) {
            return "1".equals(key);
        }

        public boolean isNoButPartenerHave(String key) {
            return "2".equals(key);
        }

        public boolean isHaveOne(String key) {
            return "3".equals(key);
        }

        public boolean isHaveAdult(String key) {
            return "4".equals(key);
        }

        public boolean isWantMore(String key) {
            return "5".equals(key);
        }

        public boolean isYesLiveAtHome(String key) {
            return "6".equals(key);
        }

        public boolean isYesLiveAwayHome(String key) {
            return "7".equals(key);
        }

        public boolean isYesLiveAtHomeSomeTimes(String key) {
            return "8".equals(key);
        }
    }

    public static class MustacheWantChildren extends MustacheBase {
        MustacheWantChildren() {
            super(new String[][]{{"1", "Undecided"}, {"2", "Yes"}, {"3", "No"},
                    {"4", "No, but fine if my partner has"}});
        }

        public boolean isUndecided(String key) {
            return "1".equals(key);
        }

        public boolean isYes(String key) {
            return "2".equals(key);
        }

        public boolean isNo(String key) {
            return "3".equals(key);
        }

        public boolean isNoButParerHave(String key) {
            return "4".equals(key);
        }
    }

    public static class MustacheHavePets extends MustacheBase {
        MustacheHavePets() {
            super(new String[][]{{"1", "No"}, {"2", "No, but I want"}, {"3", "No, and I don't want"},
                    {"4", "No, allergic"}, {"5", "Yes, one"}, {"6", "Yes, a few"}, {"7", "Yes, and want more"}});
        }

        public boolean isNo(String key) {
            return "1".equals(key);
        }

        public boolean isNoButWant(String key) {
            return "2".equals(key);
        }

        public boolean isNoAndDontWant(String key) {
            return "3".equals(key);
        }

        public boolean isNoAllergic(String key) {
            return "4".equals(key);
        }

        public boolean isHaveOne(String key) {
            return "5".equals(key);
        }

        public boolean isHaveFew(String key) {
            return "6".equals(key);
        }

        public boolean isYesWantMore(String key) {
            return "7".equals(key);
        }
    }

    public static class MustacheDisability extends MustacheBase {
        // The answer that hides living with; it is picked alone.
        static final String KEY_HIDDEN = "1003";

        /**
         * The rows come from init: the shared table plus the hidden row.
         */
        MustacheDisability(String[][] rows) {
            super(rows);
        }
    }

    public static class MustacheBeenPositiveFor extends MustacheBase {
        MustacheBeenPositiveFor() {
            super(new String[][]{{"1", "Less than a year"}, {"2", "1-2 years"}, {"3", "3-5 years"},
                    {"4", "6-10 years"}, {"5", "More than 10 years"}, {"6", "Prefer not to say"}});
        }

        /**
         * Whether the label is a span of years, read as "for 3-5 years".
         */
        public boolean isExactYears(String key) {
            // Keys 1, 5 and 6 give false, as does any key not in the list.
            return "2".equals(key) || "3".equals(key) || "4".equals(key);
        }
    }

    public static class MustacheCarBrand extends MustacheBase {
        MustacheCarBrand() {
            super(new String[][]{{"1", "Audi"}, {"2", "BMW"}, {"4", "Ferrari"}, {"8", "Lamborghini"},
                    {"16", "Mercedes-Benz"}, {"32", "Porsche"}, {"64", "Other"}});
            // Key 64 is both the Other choice and a bit, so a total of 66 shows BMW and Other, and
            // isOther("64") is true.
            setOtherKey("64");
        }
    }

    public static class MustacheBikeType extends MustacheBase {
        /** Key of the "No preference" answer, -1 when the list has none. */
        public int keyNoPreference;

        /**
         * The rows set the list; keyNoPreference is stored as given and not checked against them.
         */
        MustacheBikeType(String[][] rows, int keyNoPreference) {
            super(rows);
            this.keyNoPreference = keyNoPreference;
        }
    }

    public static class MustacheRidingHabits extends MustacheBase {
        MustacheRidingHabits() {
            // Key 3 (Both) equals 1 + 2, but keysOf matches 3 as its own key before trying bits,
            // so it reads as Both and not as the other two rows.
            super(new String[][]{{"1", "I ride my own bike"}, {"2", "I ride as a passenger"}, {"3", "Both"}});
        }
    }
}
