/*
 * A plain holder for one life-index entry: its short code, name, alias, level and description. The
 * constructor sets them as public fields that can be changed.
 */
package com.selrivia.smartya.content;

public class WeatherIndex {
    public String shorter;// 缩写名称
    public String name; // 生活指数名称
    public String alias; // 别名
    public String level; // 生活指数
    public String content;  // 生活指数说明
    public WeatherIndex(String shorter, String name, String alias, String level,String content) {
        this.shorter = shorter;
        this.name = name;
        this.alias = alias;
        this.level = level;
        this.content = content;
    }
}
