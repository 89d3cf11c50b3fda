/*
 * Plain data holder for an init response: a comment string and a nested result object. The result
 * carries the current city id and name, an advertisement address, and the latest Android and iOS
 * version strings. The class only stores and returns these values and does no checking of its own.
 */
package com.obtevia.javabean;

public class InitDataBean {
    private String comment;
    private ResultEntity result;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public String getComment() {
        return comment;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * Snake-case field names mirror the sample keys below. Renaming them can stop a name-based
     * mapper from filling them.
     */
    public static class ResultEntity {
        /**
         * city_id : 1
         * current_city : 北京
         * advertisement : http://XXXXX.XXXX.x
         */

        private String city_id;
        /**
         * City name, shown as "北京" in the sample.
         */
        private String current_city;
        private String advertisement;
        /**
         * Version strings are kept as text, not parsed, so any comparison happens elsewhere.
         */
        private String latest_android_version;
        private String latest_ios_version;

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public void setCurrent_city(String current_city) {
            this.current_city = current_city;
        }

        public void setAdvertisement(String advertisement) {
            this.advertisement = advertisement;
        }

        public void setLatest_android_version(String latest_android_version) {
            this.latest_android_version = latest_android_version;
        }

        public void setLatest_ios_version(String latest_ios_version) {
            this.latest_ios_version = latest_ios_version;
        }

        public String getCurrent_city() {
            return current_city;
        }

        public String getAdvertisement() {
            return advertisement;
        }

        public String getLatest_android_version() {
            return latest_android_version;
        }

        public String getLatest_ios_version() {
            return latest_ios_version;
        }
    }
}
