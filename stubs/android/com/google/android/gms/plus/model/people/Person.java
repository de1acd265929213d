package com.google.android.gms.plus.model.people;

import java.util.Locale;

/**
 * Stand-in for Google Play services' Google+ person, which can't run here: the profile of the
 * account that a test signs in (see the Plus stand-in).
 */
public class Person {

    /**
     * This stub lacks Google Play services' third value, OTHER.
     */
    public static class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
    }

    public static class Name {

        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public boolean hasGivenName() {
            return givenName != null;
        }

        public String getGivenName() {
            return givenName;
        }

        public boolean hasFamilyName() {
            return familyName != null;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final Name name;
    private final String birthday;
    private final Image image;
    private final int gender;

    public Person(String id, String givenName, String familyName, String birthday, String imageUrl, int gender) {
        this.id = id;
        this.name = new Name(givenName, familyName);
        this.birthday = birthday;
        this.image = new Image(imageUrl);
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return name.givenName + " " + name.familyName;
    }

    /**
     * Gives the device locale's language here, not the profile's preferred language as in Google
     * Play services.
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public Name getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public Image getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }
}
