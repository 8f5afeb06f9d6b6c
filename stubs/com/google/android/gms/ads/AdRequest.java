// Stand-in for the ads SDK's AdRequest: it keeps the keyword, birthday and gender that AdFrame
// puts in, for AdView to write to the log.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    final String keyword;
    final Date birthday;
    final Integer gender;

    private AdRequest(Builder builder) {
        keyword = builder.keyword;
        birthday = builder.birthday;
        gender = builder.gender;
    }

    public static class Builder {
        private String keyword;
        private Date birthday;
        private Integer gender;

        public Builder addKeyword(String keyword) {
            // Each call replaces the stored keyword in this stub, unlike the ads SDK, whose
            // builder collects every added keyword.
            this.keyword = keyword;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        /**
         * @param gender one of the GENDER_ constants, or null for no gender
         */
        public Builder setGender(Integer gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
