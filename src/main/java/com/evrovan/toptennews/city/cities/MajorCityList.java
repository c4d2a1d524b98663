/*
 * Holds a shorter fixed table of city entries and defines CityEntry, the name, letter and flag
 * record that both this class and AllCityList store. Callers read the table by position, bounding
 * getCity indexes by getCount, in the same way as AllCityList.
 */
package com.evrovan.toptennews.city.cities;

public class MajorCityList{
    private static CityEntry[] majorCities = {
        new CityEntry("北京", 'B', true), new CityEntry("重庆", 'C', false),
        new CityEntry("成都", 'C', false), new CityEntry("大连", 'D', false),
        new CityEntry("东莞", 'D', false), new CityEntry("福州", 'F', false),
        new CityEntry("广州", 'G', true), new CityEntry("桂林", 'G', false),
        new CityEntry("贵阳", 'G', false), new CityEntry("合肥", 'H', false),
        new CityEntry("济南", 'J', false), new CityEntry("兰州", 'L', false),
        new CityEntry("洛阳", 'L', false), new CityEntry("南京", 'N', false),
        new CityEntry("泉州", 'Q', false), new CityEntry("上海", 'S', true),
        new CityEntry("深圳", 'S', true), new CityEntry("天津", 'T', false),
        new CityEntry("温州", 'W', false), new CityEntry("武汉", 'W', false),
        new CityEntry("西安", 'X', false), new CityEntry("厦门", 'X', false),
        new CityEntry("烟台", 'Y', false)
    };

    public static CityEntry getCity(int index){
        return majorCities[index];
    }

    public static int getCount(){
        return majorCities.length;
    }

    /**
     * Does not override equals or hashCode, so two entries with identical values, such as 北京 here
     * and in AllCityList, are equal only when they are the same object.
     */
    public static class CityEntry{
        private String name;
        private char letter;
        private boolean major;

        public CityEntry(String name, char letter, boolean major){
            this.name = name;
            this.letter = letter;
            this.major = major;
        }

        public String getName(){
            return name;
        }

        public char getLetter(){
            return letter;
        }

        /**
         * Returns the flag exactly as it was given to the constructor. In both tables it is true
         * only for 北京, 广州, 上海 and 深圳.
         */
        public boolean isMajor(){
            return major;
        }
    }
}
