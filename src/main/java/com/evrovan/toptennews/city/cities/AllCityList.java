/*
 * Keeps a fixed table of city entries grouped by initial letter and hands them out by position. A
 * caller first asks getCount for the table size, then calls getCity with indexes from 0 to
 * getCount() - 1, receiving the MajorCityList.CityEntry objects held in the static array. Because
 * the entry type is shared with MajorCityList, code that walks either table reads names, letters
 * and flags through the same getters. Nothing here changes the array after class initialization,
 * and there is no lookup by name or letter, so any search means walking the indexes.
 */
package com.evrovan.toptennews.city.cities;

/**
 * Has only static members and no per-instance state, so all use goes through the class itself. The
 * array is built once, when the class is first used, before getCity or getCount can return. Each
 * of the 23 cities in MajorCityList also appears here with the same letter and flag, so a caller
 * showing both tables will list those cities twice unless it filters by name.
 */
public class AllCityList{
    /**
     * Each letter's cities sit together, and the groups run A, B, C, D, E, F, G, H, J, K, L, M, N,
     * P, Q, R, S, T, W, X, Y, Z, with no I, O, U or V group; inside a group the names are not
     * sorted. The letter is passed to each constructor rather than derived from the name, so a new
     * entry must be placed inside its letter's group by hand to keep the groups contiguous. For
     * example, the nine A entries fill indexes 0 to 8, which puts 北京 at index 9.
     */
    private static MajorCityList.CityEntry[] allCities = {
        new MajorCityList.CityEntry("安阳", 'A', false), new MajorCityList.CityEntry("鞍山", 'A', false),
        new MajorCityList.CityEntry("安庆", 'A', false), new MajorCityList.CityEntry("安康", 'A', false),
        new MajorCityList.CityEntry("阿坝", 'A', false), new MajorCityList.CityEntry("阿拉善", 'A', false),
        new MajorCityList.CityEntry("阿克苏", 'A', false), new MajorCityList.CityEntry("阿勒泰", 'A', false),
        new MajorCityList.CityEntry("安顺", 'A', false), new MajorCityList.CityEntry("北京", 'B', true),
        new MajorCityList.CityEntry("蚌埠", 'B', false), new MajorCityList.CityEntry("保定", 'B', false),
        new MajorCityList.CityEntry("本溪", 'B', false), new MajorCityList.CityEntry("包头", 'B', false),
        new MajorCityList.CityEntry("亳州", 'B', false), new MajorCityList.CityEntry("滨州", 'B', false),
        new MajorCityList.CityEntry("白城", 'B', false), new MajorCityList.CityEntry("百色", 'B', false),
        new MajorCityList.CityEntry("白山", 'B', false), new MajorCityList.CityEntry("白银", 'B', false),
        new MajorCityList.CityEntry("宝鸡", 'B', false), new MajorCityList.CityEntry("保山", 'B', false),
        new MajorCityList.CityEntry("巴彦淖尔", 'B', false), new MajorCityList.CityEntry("巴中", 'B', false),
        new MajorCityList.CityEntry("北海", 'B', false), new MajorCityList.CityEntry("毕节", 'B', false),
        new MajorCityList.CityEntry("博尔塔拉", 'B', false), new MajorCityList.CityEntry("巴音郭楞", 'B', false),
        new MajorCityList.CityEntry("重庆", 'C', false), new MajorCityList.CityEntry("成都", 'C', false),
        new MajorCityList.CityEntry("长春", 'C', false), new MajorCityList.CityEntry("长沙", 'C', false),
        new MajorCityList.CityEntry("承德", 'C', false), new MajorCityList.CityEntry("常州", 'C', false),
        new MajorCityList.CityEntry("滁州", 'C', false), new MajorCityList.CityEntry("巢湖", 'C', false),
        new MajorCityList.CityEntry("沧州", 'C', false), new MajorCityList.CityEntry("常德", 'C', false),
        new MajorCityList.CityEntry("昌吉", 'C', false), new MajorCityList.CityEntry("长治", 'C', false),
        new MajorCityList.CityEntry("朝阳", 'C', false), new MajorCityList.CityEntry("潮州", 'C', false),
        new MajorCityList.CityEntry("郴州", 'C', false), new MajorCityList.CityEntry("楚雄", 'C', false),
        new MajorCityList.CityEntry("赤峰", 'C', false), new MajorCityList.CityEntry("池州", 'C', false),
        new MajorCityList.CityEntry("崇左", 'C', false), new MajorCityList.CityEntry("大连", 'D', false),
        new MajorCityList.CityEntry("东莞", 'D', false), new MajorCityList.CityEntry("德州", 'D', false),
        new MajorCityList.CityEntry("丹东", 'D', false), new MajorCityList.CityEntry("大理", 'D', false),
        new MajorCityList.CityEntry("大庆", 'D', false), new MajorCityList.CityEntry("大同", 'D', false),
        new MajorCityList.CityEntry("达州", 'D', false), new MajorCityList.CityEntry("德宏", 'D', false),
        new MajorCityList.CityEntry("德阳", 'D', false), new MajorCityList.CityEntry("定西", 'D', false),
        new MajorCityList.CityEntry("迪庆", 'D', false), new MajorCityList.CityEntry("东营", 'D', false),
        new MajorCityList.CityEntry("鄂州", 'E', false), new MajorCityList.CityEntry("鄂尔多斯", 'E', false),
        new MajorCityList.CityEntry("恩施", 'E', false), new MajorCityList.CityEntry("福州", 'F', false),
        new MajorCityList.CityEntry("阜阳", 'F', false), new MajorCityList.CityEntry("佛山", 'F', false),
        new MajorCityList.CityEntry("抚州", 'F', false), new MajorCityList.CityEntry("防城港", 'F', false),
        new MajorCityList.CityEntry("抚顺", 'F', false), new MajorCityList.CityEntry("阜新", 'F', false),
        new MajorCityList.CityEntry("广州", 'G', true), new MajorCityList.CityEntry("贵阳", 'G', false),
        new MajorCityList.CityEntry("桂林", 'G', false), new MajorCityList.CityEntry("赣州", 'G', false),
        new MajorCityList.CityEntry("广元", 'G', false), new MajorCityList.CityEntry("甘孜", 'G', false),
        new MajorCityList.CityEntry("广安", 'G', false), new MajorCityList.CityEntry("贵港", 'G', false),
        new MajorCityList.CityEntry("固原", 'G', false), new MajorCityList.CityEntry("杭州", 'H', false),
        new MajorCityList.CityEntry("合肥", 'H', false), new MajorCityList.CityEntry("哈尔滨", 'H', false),
        new MajorCityList.CityEntry("海口", 'H', false), new MajorCityList.CityEntry("衡阳", 'H', false),
        new MajorCityList.CityEntry("邯郸", 'H', false), new MajorCityList.CityEntry("呼和浩特", 'H', false),
        new MajorCityList.CityEntry("黄冈", 'H', false), new MajorCityList.CityEntry("黄石", 'H', false),
        new MajorCityList.CityEntry("湖州", 'H', false), new MajorCityList.CityEntry("衡水", 'H', false),
        new MajorCityList.CityEntry("呼伦贝尔", 'H', false), new MajorCityList.CityEntry("黄山", 'H', false),
        new MajorCityList.CityEntry("海北", 'H', false), new MajorCityList.CityEntry("海西", 'H', false),
        new MajorCityList.CityEntry("哈密", 'H', false), new MajorCityList.CityEntry("汉中", 'H', false),
        new MajorCityList.CityEntry("鹤壁", 'H', false), new MajorCityList.CityEntry("河池", 'H', false),
        new MajorCityList.CityEntry("鹤岗", 'H', false), new MajorCityList.CityEntry("黑河", 'H', false),
        new MajorCityList.CityEntry("和田", 'H', false), new MajorCityList.CityEntry("河源", 'H', false),
        new MajorCityList.CityEntry("菏泽", 'H', false), new MajorCityList.CityEntry("贺州", 'H', false),
        new MajorCityList.CityEntry("红河", 'H', false), new MajorCityList.CityEntry("淮安", 'H', false),
        new MajorCityList.CityEntry("淮北", 'H', false), new MajorCityList.CityEntry("怀化", 'H', false),
        new MajorCityList.CityEntry("淮南", 'H', false), new MajorCityList.CityEntry("惠州", 'H', false),
        new MajorCityList.CityEntry("葫芦岛", 'H', false), new MajorCityList.CityEntry("吉林", 'J', false),
        new MajorCityList.CityEntry("济南", 'J', false), new MajorCityList.CityEntry("九江", 'J', false),
        new MajorCityList.CityEntry("揭阳", 'J', false), new MajorCityList.CityEntry("酒泉", 'J', false),
        new MajorCityList.CityEntry("嘉兴", 'J', false), new MajorCityList.CityEntry("荆州", 'J', false),
        new MajorCityList.CityEntry("锦州", 'J', false), new MajorCityList.CityEntry("佳木斯", 'J', false),
        new MajorCityList.CityEntry("吉安", 'J', false), new MajorCityList.CityEntry("江门", 'J', false),
        new MajorCityList.CityEntry("焦作", 'J', false), new MajorCityList.CityEntry("嘉峪关", 'J', false),
        new MajorCityList.CityEntry("金昌", 'J', false), new MajorCityList.CityEntry("晋城", 'J', false),
        new MajorCityList.CityEntry("景德镇", 'J', false), new MajorCityList.CityEntry("荆门", 'J', false),
        new MajorCityList.CityEntry("金华", 'J', false), new MajorCityList.CityEntry("济宁", 'J', false),
        new MajorCityList.CityEntry("晋中", 'J', false), new MajorCityList.CityEntry("鸡西", 'J', false),
        new MajorCityList.CityEntry("济源", 'J', false), new MajorCityList.CityEntry("昆明", 'K', false),
        new MajorCityList.CityEntry("开封", 'K', false), new MajorCityList.CityEntry("喀什", 'K', false),
        new MajorCityList.CityEntry("克拉玛依", 'K', false), new MajorCityList.CityEntry("克孜勒苏", 'K', false),
        new MajorCityList.CityEntry("兰州", 'L', false), new MajorCityList.CityEntry("廊坊", 'L', false),
        new MajorCityList.CityEntry("六安", 'L', false), new MajorCityList.CityEntry("乐山", 'L', false),
        new MajorCityList.CityEntry("来宾", 'L', false), new MajorCityList.CityEntry("柳州", 'L', false),
        new MajorCityList.CityEntry("聊城", 'L', false), new MajorCityList.CityEntry("莱芜", 'L', false),
        new MajorCityList.CityEntry("拉萨", 'L', false), new MajorCityList.CityEntry("洛阳", 'L', false),
        new MajorCityList.CityEntry("凉山", 'L', false), new MajorCityList.CityEntry("连云港", 'L', false),
        new MajorCityList.CityEntry("辽阳", 'L', false), new MajorCityList.CityEntry("辽源", 'L', false),
        new MajorCityList.CityEntry("丽江", 'L', false), new MajorCityList.CityEntry("临沧", 'L', false),
        new MajorCityList.CityEntry("临汾", 'L', false), new MajorCityList.CityEntry("临夏", 'L', false),
        new MajorCityList.CityEntry("临沂", 'L', false), new MajorCityList.CityEntry("林芝", 'L', false),
        new MajorCityList.CityEntry("丽水", 'L', false), new MajorCityList.CityEntry("六盘水", 'L', false),
        new MajorCityList.CityEntry("陇南", 'L', false), new MajorCityList.CityEntry("龙岩", 'L', false),
        new MajorCityList.CityEntry("娄底", 'L', false), new MajorCityList.CityEntry("漯河", 'L', false),
        new MajorCityList.CityEntry("泸州", 'L', false), new MajorCityList.CityEntry("吕梁", 'L', false),
        new MajorCityList.CityEntry("绵阳", 'M', false), new MajorCityList.CityEntry("马鞍山", 'M', false),
        new MajorCityList.CityEntry("茂名", 'M', false), new MajorCityList.CityEntry("眉山", 'M', false),
        new MajorCityList.CityEntry("梅州", 'M', false), new MajorCityList.CityEntry("牡丹江", 'M', false),
        new MajorCityList.CityEntry("南京", 'N', false), new MajorCityList.CityEntry("南昌", 'N', false),
        new MajorCityList.CityEntry("南宁", 'N', false), new MajorCityList.CityEntry("宁波", 'N', false),
        new MajorCityList.CityEntry("南通", 'N', false), new MajorCityList.CityEntry("南充", 'N', false),
        new MajorCityList.CityEntry("南平", 'N', false), new MajorCityList.CityEntry("南阳", 'N', false),
        new MajorCityList.CityEntry("内江", 'N', false), new MajorCityList.CityEntry("宁德", 'N', false),
        new MajorCityList.CityEntry("莆田", 'P', false), new MajorCityList.CityEntry("濮阳", 'P', false),
        new MajorCityList.CityEntry("盘锦", 'P', false), new MajorCityList.CityEntry("攀枝花", 'P', false),
        new MajorCityList.CityEntry("平顶山", 'P', false), new MajorCityList.CityEntry("平凉", 'P', false),
        new MajorCityList.CityEntry("萍乡", 'P', false), new MajorCityList.CityEntry("普洱", 'P', false),
        new MajorCityList.CityEntry("青岛", 'Q', false), new MajorCityList.CityEntry("秦皇岛", 'Q', false),
        new MajorCityList.CityEntry("泉州", 'Q', false), new MajorCityList.CityEntry("衢州", 'Q', false),
        new MajorCityList.CityEntry("曲靖", 'Q', false), new MajorCityList.CityEntry("黔东南", 'Q', false),
        new MajorCityList.CityEntry("黔南", 'Q', false), new MajorCityList.CityEntry("黔西南", 'Q', false),
        new MajorCityList.CityEntry("庆阳", 'Q', false), new MajorCityList.CityEntry("清远", 'Q', false),
        new MajorCityList.CityEntry("钦州", 'Q', false), new MajorCityList.CityEntry("齐齐哈尔", 'Q', false),
        new MajorCityList.CityEntry("七台河", 'Q', false), new MajorCityList.CityEntry("日照", 'R', false),
        new MajorCityList.CityEntry("日喀则", 'R', false), new MajorCityList.CityEntry("上海", 'S', true),
        new MajorCityList.CityEntry("深圳", 'S', true), new MajorCityList.CityEntry("沈阳", 'S', false),
        new MajorCityList.CityEntry("石家庄", 'S', false), new MajorCityList.CityEntry("三门峡", 'S', false),
        new MajorCityList.CityEntry("三明", 'S', false), new MajorCityList.CityEntry("三亚", 'S', false),
        new MajorCityList.CityEntry("商洛", 'S', false), new MajorCityList.CityEntry("商丘", 'S', false),
        new MajorCityList.CityEntry("苏州", 'S', false), new MajorCityList.CityEntry("汕头", 'S', false),
        new MajorCityList.CityEntry("汕尾", 'S', false), new MajorCityList.CityEntry("十堰", 'S', false),
        new MajorCityList.CityEntry("遂宁", 'S', false), new MajorCityList.CityEntry("上饶", 'S', false),
        new MajorCityList.CityEntry("绍兴", 'S', false), new MajorCityList.CityEntry("邵阳", 'S', false),
        new MajorCityList.CityEntry("双鸭山", 'S', false), new MajorCityList.CityEntry("朔州", 'S', false),
        new MajorCityList.CityEntry("四平", 'S', false), new MajorCityList.CityEntry("松原", 'S', false),
        new MajorCityList.CityEntry("绥化", 'S', false), new MajorCityList.CityEntry("随州", 'S', false),
        new MajorCityList.CityEntry("宿迁", 'S', false), new MajorCityList.CityEntry("宿州", 'S', false),
        new MajorCityList.CityEntry("石嘴山", 'S', false), new MajorCityList.CityEntry("韶关", 'S', false),
        new MajorCityList.CityEntry("天津", 'T', false), new MajorCityList.CityEntry("太原", 'T', false),
        new MajorCityList.CityEntry("唐山", 'T', false), new MajorCityList.CityEntry("台州", 'T', false),
        new MajorCityList.CityEntry("塔城", 'T', false), new MajorCityList.CityEntry("泰安", 'T', false),
        new MajorCityList.CityEntry("铁岭", 'T', false), new MajorCityList.CityEntry("泰州", 'T', false),
        new MajorCityList.CityEntry("天水", 'T', false), new MajorCityList.CityEntry("铜川", 'T', false),
        new MajorCityList.CityEntry("通化", 'T', false), new MajorCityList.CityEntry("通辽", 'T', false),
        new MajorCityList.CityEntry("铜陵", 'T', false), new MajorCityList.CityEntry("铜仁", 'T', false),
        new MajorCityList.CityEntry("吐鲁番", 'T', false), new MajorCityList.CityEntry("武汉", 'W', false),
        new MajorCityList.CityEntry("温州", 'W', false), new MajorCityList.CityEntry("无锡", 'W', false),
        new MajorCityList.CityEntry("乌鲁木齐", 'W', false), new MajorCityList.CityEntry("芜湖", 'W', false),
        new MajorCityList.CityEntry("潍坊", 'W', false), new MajorCityList.CityEntry("威海", 'W', false),
        new MajorCityList.CityEntry("渭南", 'W', false), new MajorCityList.CityEntry("文山", 'W', false),
        new MajorCityList.CityEntry("乌海", 'W', false), new MajorCityList.CityEntry("乌兰察布", 'W', false),
        new MajorCityList.CityEntry("武威", 'W', false), new MajorCityList.CityEntry("吴忠", 'W', false),
        new MajorCityList.CityEntry("梧州", 'W', false), new MajorCityList.CityEntry("西安", 'X', false),
        new MajorCityList.CityEntry("厦门", 'X', false), new MajorCityList.CityEntry("湘潭", 'X', false),
        new MajorCityList.CityEntry("徐州", 'X', false), new MajorCityList.CityEntry("许昌", 'X', false),
        new MajorCityList.CityEntry("信阳", 'X', false), new MajorCityList.CityEntry("西宁", 'X', false),
        new MajorCityList.CityEntry("咸阳", 'X', false), new MajorCityList.CityEntry("宣城", 'X', false),
        new MajorCityList.CityEntry("新乡", 'X', false), new MajorCityList.CityEntry("湘西", 'X', false),
        new MajorCityList.CityEntry("襄阳", 'X', false), new MajorCityList.CityEntry("咸宁", 'X', false),
        new MajorCityList.CityEntry("孝感", 'X', false), new MajorCityList.CityEntry("锡林郭勒", 'X', false),
        new MajorCityList.CityEntry("兴安", 'X', false), new MajorCityList.CityEntry("邢台", 'X', false),
        new MajorCityList.CityEntry("新余", 'X', false), new MajorCityList.CityEntry("忻州", 'X', false),
        new MajorCityList.CityEntry("西双版纳", 'X', false), new MajorCityList.CityEntry("香港", 'X', false),
        new MajorCityList.CityEntry("扬州", 'Y', false), new MajorCityList.CityEntry("银川", 'Y', false),
        new MajorCityList.CityEntry("宜昌", 'Y', false), new MajorCityList.CityEntry("岳阳", 'Y', false),
        new MajorCityList.CityEntry("榆林", 'Y', false), new MajorCityList.CityEntry("烟台", 'Y', false),
        new MajorCityList.CityEntry("雅安", 'Y', false), new MajorCityList.CityEntry("延安", 'Y', false),
        new MajorCityList.CityEntry("延边", 'Y', false), new MajorCityList.CityEntry("盐城", 'Y', false),
        new MajorCityList.CityEntry("阳江", 'Y', false), new MajorCityList.CityEntry("阳泉", 'Y', false),
        new MajorCityList.CityEntry("宜宾", 'Y', false), new MajorCityList.CityEntry("伊春", 'Y', false),
        new MajorCityList.CityEntry("宜春", 'Y', false), new MajorCityList.CityEntry("伊犁", 'Y', false),
        new MajorCityList.CityEntry("营口", 'Y', false), new MajorCityList.CityEntry("鹰潭", 'Y', false),
        new MajorCityList.CityEntry("益阳", 'Y', false), new MajorCityList.CityEntry("永州", 'Y', false),
        new MajorCityList.CityEntry("玉林", 'Y', false), new MajorCityList.CityEntry("运城", 'Y', false),
        new MajorCityList.CityEntry("云浮", 'Y', false), new MajorCityList.CityEntry("玉溪", 'Y', false),
        new MajorCityList.CityEntry("珠海", 'Z', false), new MajorCityList.CityEntry("肇庆", 'Z', false),
        new MajorCityList.CityEntry("张家口", 'Z', false), new MajorCityList.CityEntry("中山", 'Z', false),
        new MajorCityList.CityEntry("淄博", 'Z', false), new MajorCityList.CityEntry("驻马店", 'Z', false),
        new MajorCityList.CityEntry("枣庄", 'Z', false), new MajorCityList.CityEntry("张家界", 'Z', false),
        new MajorCityList.CityEntry("张掖", 'Z', false), new MajorCityList.CityEntry("漳州", 'Z', false),
        new MajorCityList.CityEntry("湛江", 'Z', false), new MajorCityList.CityEntry("昭通", 'Z', false),
        new MajorCityList.CityEntry("郑州", 'Z', false), new MajorCityList.CityEntry("镇江", 'Z', false),
        new MajorCityList.CityEntry("中卫", 'Z', false), new MajorCityList.CityEntry("周口", 'Z', false),
        new MajorCityList.CityEntry("舟山", 'Z', false), new MajorCityList.CityEntry("株洲", 'Z', false),
        new MajorCityList.CityEntry("自贡", 'Z', false), new MajorCityList.CityEntry("资阳", 'Z', false)
    };

    /**
     * Returns the entry at the given position with no bounds handling of its own, so an index
     * below 0, or at or above getCount(), makes the array access throw
     * ArrayIndexOutOfBoundsException instead of returning null. For example, getCity(0) yields 安阳
     * with letter 'A' and flag false, and getCity(9) yields 北京 with letter 'B' and flag true; only
     * 北京, 广州, 上海 and 深圳 carry true here. Because the letters form contiguous groups, a caller
     * walking the indexes upward can start a new section whenever getLetter() differs from the
     * previous entry's.
     */
    public static MajorCityList.CityEntry getCity(int index){
        // The element is returned by reference, so repeated calls with one index give every caller
        // the same object. CityEntry does not override equals, so this object and the matching
        // entry in MajorCityList, which is built separately with the same values, compare unequal;
        // matching a city across the two tables needs getName().
        return allCities[index];
    }

    /**
     * Reports how many entries getCity accepts. Valid indexes run from 0 up to this value minus
     * one, so loops should use it as an exclusive upper bound.
     */
    public static int getCount(){
        // The value is fixed once the class is initialized, because no code here reassigns
        // allCities or replaces its contents. A caller can therefore read it once before a loop
        // rather than on each pass.
        return allCities.length;
    }
}
