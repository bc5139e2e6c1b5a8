/*
 * Holds the parsed "data" object of the recipe response: a list of photo strings and a list of
 * Recipes entries. Gson fills the fields by name, so every field name must match its JSON key. The
 * adapter reads both lists and also creates empty Recipes entries of its own.
 */
package com.lorvatia.aiTonghui.home;

import java.io.Serializable;
import java.util.List;

public class SchoolRecipeBean {

    /**
     * Static, so Gson and SchoolRecipeAdapter can create instances without an outer
     * SchoolRecipeBean. An instance built with the no-arg constructor has every field null.
     */
    public static class Recipes implements Serializable {
        /**
         * Every field is a String, so any key missing from the JSON leaves its field null.
         */
        private String applyTime;
        private String changeTime;
        private String id;
        private String kindergartenId;
        private String updateFlag;
        private String wancan;
        private String week;
        private String wucan;
        private String wudian;
        private String zaocan;
        private String zaodian;

        public String getApplyTime() {
            return this.applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getChangeTime() {
            return this.changeTime;
        }

        public void setChangeTime(String changeTime) {
            this.changeTime = changeTime;
        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getKindergartenId() {
            return this.kindergartenId;
        }

        public void setKindergartenId(String kindergartenId) {
            this.kindergartenId = kindergartenId;
        }

        public String getUpdateFlag() {
            return this.updateFlag;
        }

        public void setUpdateFlag(String updateFlag) {
            this.updateFlag = updateFlag;
        }

        public String getWancan() {
            return this.wancan;
        }

        public void setWancan(String wancan) {
            this.wancan = wancan;
        }

        public String getWeek() {
            return this.week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getWucan() {
            return this.wucan;
        }

        public void setWucan(String wucan) {
            this.wucan = wucan;
        }

        public String getWudian() {
            return this.wudian;
        }

        public void setWudian(String wudian) {
            this.wudian = wudian;
        }

        public String getZaocan() {
            return this.zaocan;
        }

        public void setZaocan(String zaocan) {
            this.zaocan = zaocan;
        }

        public String getZaodian() {
            return this.zaodian;
        }

        public void setZaodian(String zaodian) {
            this.zaodian = zaodian;
        }
    }

    /**
     * Null when the response has no "photos" key, and it is passed to the adapter as is.
     */
    private List<String> photos;
    public List<String> getPhotos() {
        return this.photos;
    }

    /**
     * Null when the response has no "recipes" key, in which case the adapter constructor's add
     * call throws.
     */
    private List<Recipes> recipes;
    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public List<Recipes> getRecipes() {
        return this.recipes;
    }

    public void setRecipes(List<Recipes> recipes) {
        this.recipes = recipes;
    }
}
