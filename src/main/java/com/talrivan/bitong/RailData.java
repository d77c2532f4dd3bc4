/*
 * Holds a fixed rail network as static tables built once, when the class is first initialized.
 * LINES maps a line key to a Line. Each Line's stations array fixes the stop order, and each of
 * its named Direction entries holds four time arrays read by the same index as that stations
 * array. Direction.first and Direction.last choose the weekday or holiday array from a day-type
 * string. BITONG is a separate ordered station list that carries integer offsets and a disabled
 * flag instead of clock-time arrays. The maps and arrays themselves are exposed, so the final
 * modifiers fix only the references and not their contents.
 */
package com.talrivan.bitong;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All data is reached through the static members, since the private constructor below stops
 * instances from being made.
 */
final class RailData {
  static final class Station {
    final String name;
    final double lng;
    final double lat;

    /**
     * Longitude comes before latitude. Every entry here passes a value near 106 first and near 29
     * second, and swapping them would still compile without error.
     */
    Station(String name, double lng, double lat) {
      this.name = name;
      this.lng = lng;
      this.lat = lat;
    }
  }

  /**
   * A travel direction on a Line. Each time array holds "HH:MM" strings at the same indexes as
   * Line.stations. A null entry marks a station that has no departure in this direction.
   */
  static final class Direction {
    final String label;
    /**
     * The arrays are stored as passed, not copied, so a caller that changes an element changes the
     * shared table.
     */
    final String[] firstWeekday;
    final String[] firstHoliday;
    final String[] lastWeekday;
    final String[] lastHoliday;

    Direction(String label, String[] firstWeekday, String[] firstHoliday,
              String[] lastWeekday, String[] lastHoliday) {
      this.label = label;
      this.firstWeekday = firstWeekday;
      this.firstHoliday = firstHoliday;
      this.lastWeekday = lastWeekday;
      this.lastHoliday = lastHoliday;
    }

    String[] first(String dayType) {
      return "holiday".equals(dayType) ? firstHoliday : firstWeekday;
    }

    /**
     * Uses the same day-type rule as first(). Last times can pass midnight, so "00:02" after
     * "23:59" is later in the evening even though it sorts before "23:00" as a string.
     */
    String[] last(String dayType) {
      return "holiday".equals(dayType) ? lastHoliday : lastWeekday;
    }
  }

  /**
   * One line's stop sequence, display values, numeric parameters and its directions keyed by name.
   */
  static final class Line {
    final String key;
    final String name;
    final String color;
    /**
     * True only for the ring line in this file. Its stations array does not repeat the first stop
     * at the end, so moving from the last index back to index 0 is left to whoever reads this
     * flag.
     */
    final boolean loop;
    final double speedSlow;
    final double speedFast;
    final double dwellSlow;
    final double dwellFast;
    final double routeFactor;
    /**
     * Array order defines the index that every Direction time array uses, so inserting or removing
     * a station means inserting or removing the matching entry in all eight time arrays of that
     * line.
     */
    final Station[] stations;
    /**
     * A LinkedHashMap, so iteration returns directions in the order they were put: "down" before
     * "up", or "inner" before "outer".
     */
    final Map<String, Direction> directions = new LinkedHashMap<>();

    Line(String key, String name, String color, boolean loop,
         double speedSlow, double speedFast, double dwellSlow, double dwellFast,
         double routeFactor, Station[] stations) {
      this.key = key;
      this.name = name;
      this.color = color;
      this.loop = loop;
      this.speedSlow = speedSlow;
      this.speedFast = speedFast;
      this.dwellSlow = dwellSlow;
      this.dwellFast = dwellFast;
      this.routeFactor = routeFactor;
      this.stations = stations;
    }

    /**
     * Returns null for an unknown key. The ring line is keyed "inner"/"outer" and the others
     * "down"/"up", so direction("down") on the ring line returns null.
     */
    Direction direction(String key) {
      return directions.get(key);
    }
  }

  /**
   * A stop on the separate BITONG list. Instead of clock times, it carries an integer position for
   * each direction and a flag that marks it disabled.
   */
  static final class BitongStation {
    final String name;
    final double lng;
    final double lat;
    /**
     * In each BITONG entry, downOffset plus upOffset equals 35. For example, 庆隆 has 10 and 25, and
     * the two ends have 0/35 and 35/0. Each value counts up from the end its direction starts
     * from.
     */
    final int downOffset;
    final int upOffset;
    /**
     * Set to true only for the sixth BITONG entry. Its offsets, 24 and 11, still keep the sum of
     * 35.
     */
    final boolean disabled;

    BitongStation(String name, double lng, double lat, int downOffset, int upOffset, boolean disabled) {
      this.name = name;
      this.lng = lng;
      this.lat = lat;
      this.downOffset = downOffset;
      this.upOffset = upOffset;
      this.disabled = disabled;
    }
  }

  /**
   * Declared before the static block, so it already holds an empty map when the block fills it.
   * Keys are "1", "2", "5" and "loop", in that insertion order.
   */
  static final Map<String, Line> LINES = new LinkedHashMap<>();

  /**
   * Ordered from the downOffset 0 end to the upOffset 0 end, so array position follows increasing
   * downOffset.
   */
  static final BitongStation[] BITONG = new BitongStation[] {
    new BitongStation("铜梁西", 106.046015, 29.825673, 0, 35, false),
    new BitongStation("铜梁龙城天街", 106.079252, 29.831326, 3, 32, false),
    new BitongStation("科创新城", 106.108156, 29.816086, 6, 29, false),
    new BitongStation("庆隆", 106.149657, 29.789460, 10, 25, false),
    new BitongStation("大路", 106.219474, 29.722925, 17, 18, false),
    new BitongStation("青龙湖", 106.210672, 29.701966, 24, 11, true),
    new BitongStation("河边", 106.210419, 29.651251, 27, 8, false),
    new BitongStation("璧城", 106.221385, 29.624596, 31, 4, false),
    new BitongStation("璧山", 106.232617, 29.612395, 35, 0, false)
  };

  static {
    Line l1 = new Line("1", "1号线", "#cc3333", false, 30, 45, 1.0, 0.5, 1.15, new Station[] {
      new Station("朝天门", 106.5866503952157, 29.56440325473829),
      new Station("小什字", 106.58330435462685, 29.558943472292942),
      new Station("较场口", 106.57201119430312, 29.553578869845584),
      new Station("七星岗", 106.56338618062146, 29.554143701906458),
      new Station("两路口", 106.54883013060359, 29.553096360469976),
      new Station("鹅岭", 106.53373138278658, 29.548077746602104),
      new Station("大坪", 106.51972428679935, 29.540685667009956),
      new Station("石油路", 106.50867963621361, 29.538303902589394),
      new Station("歇台子", 106.49841502042337, 29.535586306697837),
      new Station("石桥铺", 106.48539925052897, 29.532925242435827),
      new Station("高庙村", 106.47027533562043, 29.536164612889625),
      new Station("马家岩", 106.46885576636107, 29.544952095509334),
      new Station("小龙坎", 106.46885253574594, 29.553430096642426),
      new Station("沙坪坝", 106.46094366583202, 29.55664903023506),
      new Station("杨公桥", 106.45099571854327, 29.56176784634008),
      new Station("烈士墓", 106.44592137305743, 29.567706500294097),
      new Station("磁器口", 106.44694831574868, 29.57672265391817),
      new Station("石井坡", 106.44482534298714, 29.589432596926642),
      new Station("双碑", 106.44498237362636, 29.60574322113202),
      new Station("赖家桥", 106.38197765362125, 29.61032349189474),
      new Station("微电园", 106.36354047011402, 29.609668316590493),
      new Station("陈家桥", 106.32903904305476, 29.60741157198137),
      new Station("大学城", 106.30941445084754, 29.60735787061062),
      new Station("尖顶坡", 106.29353792989212, 29.607317860446308),
      new Station("璧山", 106.2330613570333, 29.61229080320517)
    });
    // In "down", the final entry of each array is null because the last station, 璧山, ends this
    // direction and has no departure. First times are not monotonic by index: they restart near
    // 06:00 at several stations mid-line.
    l1.directions.put("down", new Direction("往璧山方向",
      new String[] {"06:02","06:04","06:06","06:09","06:11","06:14","06:16","06:19","06:21","06:23","06:26","06:04","06:06","06:00","06:02","06:04","06:06","06:08","06:00","06:06","06:09","06:02","06:05","06:07",null},
      new String[] {"06:00","06:02","06:05","06:07","06:09","06:12","06:15","06:17","06:19","06:22","06:24","06:08","06:10","06:00","06:02","06:04","06:06","06:08","06:13","06:02","06:05","06:09","06:12","06:15",null},
      new String[] {"23:00","23:02","23:04","23:07","23:09","23:12","23:14","23:17","23:19","23:21","23:24","23:26","23:28","23:30","23:33","23:35","23:37","23:39","23:43","23:49","23:52","23:56","23:59","00:02",null},
      new String[] {"23:00","23:02","23:04","23:07","23:09","23:12","23:14","23:17","23:19","23:21","23:24","23:26","23:28","23:30","23:33","23:35","23:37","23:39","23:43","23:49","23:52","23:56","23:59","00:02",null}));
    // In "up", the null sits at index 0 instead, because the first station ends the trip toward
    // it. The last times here run backwards by index and pass midnight near that end, reaching
    // "00:06" at index 1.
    l1.directions.put("up", new Direction("往朝天门方向",
      new String[] {null,"06:04","06:02","06:00","06:05","06:03","06:00","06:07","06:05","06:03","06:00","06:06","06:04","06:02","06:00","06:09","06:07","06:04","06:00","06:01","06:07","06:02","06:00","06:02","06:03"},
      new String[] {null,"06:04","06:02","06:00","06:08","06:05","06:02","06:00","06:05","06:03","06:00","06:05","06:03","06:01","06:08","06:06","06:03","06:01","06:09","06:02","06:07","06:03","06:00","06:05","06:00"},
      new String[] {null,"00:06","00:03","00:01","23:59","23:56","23:53","23:51","23:49","23:47","23:44","23:42","23:40","23:38","23:35","23:33","23:31","23:28","23:24","23:18","23:15","23:11","23:08","23:05","23:00"},
      new String[] {null,"00:06","00:03","00:01","23:59","23:56","23:53","23:51","23:49","23:47","23:44","23:42","23:40","23:38","23:35","23:33","23:31","23:28","23:24","23:18","23:15","23:11","23:08","23:05","23:00"}));
    // The Line's own key is used as the map key, so a duplicate key would silently replace the
    // earlier Line.
    LINES.put(l1.key, l1);

    Line l2 = new Line("2", "2号线", "#008337", false, 25, 40, 1.0, 0.5, 1.15, new Station[] {
      new Station("较场口", 106.57500636264095, 29.553844180226363),
      new Station("临江门", 106.57532344687263, 29.558210657397847),
      new Station("黄花园", 106.56541092251994, 29.563271786443057),
      new Station("大溪沟", 106.55901140623226, 29.566024142923627),
      new Station("曾家岩", 106.55064350060096, 29.566408955487418),
      new Station("牛角沱", 106.54308166936391, 29.560659591771355),
      new Station("李子坝", 106.53816641548423, 29.552850516301554),
      new Station("佛图关", 106.53201901691205, 29.549291482263320),
      new Station("大坪", 106.51968546771151, 29.541592019916980),
      new Station("袁家岗", 106.51426279783752, 29.528827639212587),
      new Station("谢家湾", 106.51810570969839, 29.519161843559050),
      new Station("杨家坪", 106.51446629171188, 29.507939518095820),
      new Station("动物园", 106.50992112956214, 29.500034987424012),
      new Station("大堰村", 106.49967391426202, 29.499643405909540),
      new Station("马王场", 106.48932361942184, 29.496069848110390),
      new Station("平安", 106.48548778031557, 29.488742771884922),
      new Station("大渡口", 106.47873465862128, 29.481786060769316),
      new Station("新山村", 106.47683428078389, 29.471900848881610),
      new Station("天堂堡", 106.47273649958915, 29.466643599334840),
      new Station("建桥", 106.47524204272732, 29.449868586404847),
      new Station("金家湾", 106.47596441474778, 29.437839403952434),
      new Station("刘家坝", 106.48317009149837, 29.427558386992190),
      new Station("白居寺", 106.49240123808470, 29.414684803026987),
      new Station("大江", 106.50159350281436, 29.384152398041380),
      new Station("鱼洞", 106.50635126054841, 29.375982194855070)
    });
    // Here the weekday and holiday last arrays differ at several stations. For example, index 13
    // is "23:32" on weekdays and "23:31" on holidays, so the day type changes the last-train
    // answer.
    l2.directions.put("down", new Direction("往鱼洞方向",
      new String[] {"06:30","06:32","06:34","06:36","06:38","06:30","06:32","06:34","06:30","06:30","06:32","06:35","06:30","06:32","06:35","06:38","06:30","06:33","06:36","06:30","06:32","06:30","06:32","06:38",null},
      new String[] {"06:30","06:32","06:34","06:36","06:38","06:30","06:32","06:34","06:30","06:33","06:30","06:32","06:35","06:37","06:40","06:42","06:30","06:33","06:35","06:39","06:41","06:30","06:33","06:38",null},
      new String[] {"23:00","23:02","23:04","23:06","23:08","23:11","23:13","23:15","23:18","23:21","23:24","23:26","23:29","23:32","23:34","23:37","23:40","23:43","23:46","23:50","23:52","23:54","23:57","00:02",null},
      new String[] {"23:00","23:02","23:04","23:06","23:08","23:11","23:13","23:15","23:18","23:21","23:24","23:26","23:29","23:31","23:34","23:36","23:39","23:42","23:45","23:48","23:51","23:53","23:56","00:01",null}));
    l2.directions.put("up", new Direction("往较场口方向",
      new String[] {null,"06:32","06:30","06:34","06:32","06:30","06:32","06:30","06:31","06:32","06:30","06:35","06:33","06:37","06:34","06:32","06:30","06:32","06:30","06:32","06:30","06:40","06:37","06:32","06:30"},
      new String[] {null,"06:38","06:36","06:34","06:32","06:30","06:35","06:33","06:30","06:37","06:34","06:32","06:30","06:34","06:32","06:30","06:35","06:32","06:30","06:35","06:33","06:31","06:37","06:32","06:30"},
      new String[] {null,"00:00","23:58","23:56","23:54","23:51","23:49","23:47","23:44","23:41","23:38","23:36","23:33","23:31","23:28","23:26","23:23","23:21","23:18","23:15","23:12","23:10","23:07","23:02","23:00"},
      new String[] {null,"00:00","23:58","23:56","23:54","23:51","23:49","23:47","23:44","23:41","23:38","23:36","23:33","23:31","23:28","23:26","23:23","23:21","23:18","23:15","23:12","23:10","23:07","23:02","23:00"}));
    // Registered under key "2".
    LINES.put(l2.key, l2);

    Line l5 = new Line("5", "5号线", "#0098db", false, 30, 45, 1.0, 0.5, 1.15, new Station[] {
      new Station("悦港北路", 106.56992301309889, 29.753114169644245),
      new Station("悦港大道", 106.56973305706457, 29.744659653387720),
      new Station("椿萱大道", 106.57120021353381, 29.733862791985338),
      new Station("中央公园西", 106.57292942015125, 29.723085872857080),
      new Station("鲁家沟", 106.57143831768616, 29.711059280893500),
      new Station("甘悦大道", 106.56950324446123, 29.703037522045975),
      new Station("玉河沟", 106.56962818705635, 29.694126244109146),
      new Station("园博中心", 106.56102119198792, 29.675614495266036),
      new Station("丹鹤", 106.55148528879930, 29.666949221970710),
      new Station("湖霞街", 106.53896430160191, 29.659736191122400),
      new Station("重光", 106.53075664034134, 29.648883007279757),
      new Station("和睦路", 106.53384421226647, 29.629675660631563),
      new Station("人和", 106.52275734468624, 29.623308207070806),
      new Station("幸福广场", 106.50885107749400, 29.616579539252914),
      new Station("冉家坝", 106.49929261107565, 29.598611178279164),
      new Station("大龙山", 106.49918735732645, 29.589542383886407),
      new Station("大石坝", 106.49557165327506, 29.570767984017596),
      new Station("忠恕沱", 106.49444613624327, 29.562954958864733),
      new Station("红岩村", 106.49503141894384, 29.551507852792295),
      new Station("歇台子", 106.49928681644970, 29.538763393060336),
      new Station("石桥铺", 106.48579542864412, 29.532754939587342),
      new Station("石新路", 106.47819671243276, 29.525780358100935),
      new Station("巴山", 106.47013767459295, 29.520614589481480),
      new Station("凤西路", 106.45462367376280, 29.513735062252376),
      new Station("重庆西站", 106.43974868013696, 29.500138671331566),
      new Station("华岩寺", 106.44538976893467, 29.494130598979023),
      new Station("华成路", 106.45386242179465, 29.480242225778270),
      new Station("半山", 106.45085848164963, 29.472932198216927),
      new Station("中梁山", 106.44638398045738, 29.459277557917467),
      new Station("金建路", 106.44255965539512, 29.442519241896665),
      new Station("华岩中心", 106.44089274106310, 29.429086239560018),
      new Station("跳磴", 106.43806914195183, 29.408231087521470)
    });
    // The down last times pass midnight partway along and end at "00:20". Code that compares these
    // as plain strings would place the late stations before the early ones.
    l5.directions.put("down", new Direction("往跳磴方向",
      new String[] {"06:30","06:32","06:34","06:36","06:39","06:30","06:32","06:30","06:32","06:30","06:32","06:30","06:32","06:36","06:31","06:33","06:36","06:30","06:32","06:35","06:30","06:32","06:35","06:30","06:33","06:35","06:38","06:40","06:31","06:34","06:34",null},
      new String[] {"06:30","06:32","06:34","06:36","06:39","06:41","06:30","06:33","06:35","06:38","06:30","06:33","06:36","06:39","06:30","06:32","06:30","06:32","06:34","06:30","06:32","06:35","06:37","06:40","06:32","06:34","06:37","06:30","06:33","06:36","06:30",null},
      new String[] {"23:00","23:02","23:04","23:06","23:09","23:11","23:13","23:16","23:19","23:21","23:24","23:27","23:30","23:33","23:36","23:39","23:42","23:44","23:46","23:49","23:52","23:55","23:57","00:00","00:04","00:06","00:09","00:11","00:14","00:17","00:20",null},
      new String[] {"23:00","23:02","23:04","23:06","23:09","23:11","23:13","23:16","23:19","23:21","23:24","23:27","23:30","23:33","23:37","23:39","23:42","23:44","23:47","23:49","23:52","23:55","23:57","00:00","00:04","00:06","00:09","00:11","00:14","00:18","00:20",null}));
    // The up last times start after midnight at "00:21" near the far terminal and fall to "23:00"
    // at the last index.
    l5.directions.put("up", new Direction("往悦港北路方向",
      new String[] {null,"06:30","06:32","06:30","06:38","06:36","06:33","06:30","06:38","06:35","06:33","06:30","06:35","06:32","06:32","06:30","06:32","06:30","06:35","06:32","06:30","06:33","06:31","06:34","06:31","06:35","06:32","06:30","06:33","06:30","06:33","06:30"},
      new String[] {null,"06:34","06:32","06:30","06:38","06:36","06:33","06:30","06:40","06:38","06:35","06:32","06:30","06:38","06:35","06:33","06:30","06:37","06:35","06:32","06:30","06:35","06:33","06:30","06:32","06:30","06:35","06:33","06:30","06:35","06:33","06:30"},
      new String[] {null,"00:21","00:19","00:17","00:14","00:12","00:10","00:07","00:04","00:02","23:59","23:56","23:53","23:50","23:47","23:44","23:41","23:39","23:37","23:34","23:31","23:28","23:26","23:23","23:19","23:17","23:14","23:12","23:09","23:05","23:03","23:00"},
      new String[] {null,"00:21","00:19","00:17","00:14","00:12","00:10","00:07","00:04","00:02","23:59","23:56","23:53","23:50","23:47","23:44","23:41","23:39","23:37","23:34","23:31","23:28","23:26","23:23","23:19","23:17","23:14","23:12","23:09","23:05","23:03","23:00"}));
    // Registered under key "5".
    LINES.put(l5.key, l5);

    Line loop = new Line("loop", "环线", "#f6a800", true, 30, 45, 1.0, 0.5, 1.15, new Station[] {
      new Station("重庆图书馆", 106.45622172535130, 29.532201783157340),
      new Station("天星桥", 106.45948205038448, 29.541783281245100),
      new Station("沙坪坝", 106.45991587930239, 29.555659087238737),
      new Station("重庆大学", 106.46415947170757, 29.567360721855895),
      new Station("玉带山", 106.47648553434371, 29.580517510487920),
      new Station("南桥寺", 106.48285512823412, 29.590283737657650),
      new Station("体育公园", 106.48769301369110, 29.598542534453450),
      new Station("冉家坝", 106.49942169241685, 29.598584782032280),
      new Station("动步公园", 106.50578978803509, 29.603873073743603),
      new Station("洪湖东路", 106.51280251254612, 29.607627204284334),
      new Station("民安大道", 106.52888680100146, 29.608764168915000),
      new Station("重庆北站南广场", 106.55041043042105, 29.606868761576393),
      new Station("渝鲁", 106.56017129482302, 29.595274846894522),
      new Station("五里店", 106.56584976930772, 29.585124381467562),
      new Station("弹子石", 106.59269246112379, 29.585843810646130),
      new Station("涂山", 106.60043277066201, 29.576098039515255),
      new Station("仁济", 106.59978606745292, 29.565096767225572),
      new Station("上新街", 106.59763782238180, 29.556113211787192),
      new Station("上浩", 106.59444043299239, 29.546641001712090),
      new Station("海棠溪", 106.58749826505310, 29.534577534294716),
      new Station("罗家坝", 106.58334475500678, 29.526268161804880),
      new Station("四公里", 106.57804613658018, 29.518008688959146),
      new Station("南湖", 106.55772296209128, 29.516710915374034),
      new Station("海峡路", 106.54675436653490, 29.518460453425938),
      new Station("谢家湾", 106.51984658103746, 29.520257386174200),
      new Station("奥体中心", 106.50253272193670, 29.523556728399420),
      new Station("陈家坪", 106.48975250044768, 29.523852778399025),
      new Station("彩云湖", 106.47207325604555, 29.515888418961296),
      new Station("二郎", 106.46265051222390, 29.505132256744712),
      new Station("华龙", 106.45336046126353, 29.495609405921723),
      new Station("重庆西站", 106.43999373699984, 29.500120804876990),
      new Station("上桥", 106.44302164072498, 29.517737968743617),
      new Station("凤鸣山", 106.44910836308920, 29.524187986978166)
    });
    // Ring directions use the keys "inner" and "outer", and the label text describes the route. No
    // array here holds null, since a ring has no terminal where a direction ends. Each array has
    // 33 entries.
    loop.directions.put("inner", new Direction("内环（沙坪坝→冉家坝→四公里）",
      new String[] {"06:10","06:12","06:14","06:10","06:13","06:16","06:19","06:11","06:13","06:16","06:18","06:21","06:11","06:14","06:19","06:21","06:17","06:20","06:10","06:12","06:15","06:10","06:12","06:14","06:11","06:10","06:12","06:11","06:14","06:11","06:14","06:17","06:19"},
      new String[] {"06:12","06:14","06:17","06:10","06:13","06:17","06:20","06:11","06:14","06:16","06:19","06:23","06:11","06:13","06:11","06:13","06:16","06:18","06:20","06:23","06:11","06:13","06:16","06:18","06:13","06:11","06:13","06:11","06:14","06:17","06:11","06:14","06:17"},
      new String[] {"22:30","22:32","22:34","22:37","22:40","22:44","22:47","22:49","22:51","22:54","22:56","22:59","23:03","23:05","23:09","23:12","23:14","23:17","23:19","23:21","23:23","23:26","23:29","23:31","23:35","23:38","23:41","23:44","23:46","23:49","23:52","23:55","23:58"},
      new String[] {"22:30","22:32","22:34","22:37","22:40","22:44","22:47","22:49","22:51","22:54","22:56","22:59","23:03","23:05","23:09","23:12","23:14","23:17","23:19","23:21","23:23","23:26","23:29","23:31","23:35","23:38","23:41","23:44","23:46","23:49","23:52","23:55","23:58"}));
    // Like "inner", every index here has a time for every day type, so a lookup at any valid
    // station index returns a non-null string.
    loop.directions.put("outer", new Direction("外环（四公里→上新街→冉家坝）",
      new String[] {"06:12","06:16","06:13","06:10","06:18","06:15","06:12","06:10","06:13","06:10","06:13","06:10","06:17","06:14","06:10","06:13","06:10","06:12","06:10","06:12","06:10","06:15","06:12","06:10","06:18","06:15","06:24","06:21","06:18","06:15","06:13","06:10","06:15"},
      new String[] {"06:13","06:10","06:19","06:16","06:13","06:10","06:13","06:11","06:17","06:15","06:12","06:10","06:12","06:10","06:12","06:10","06:14","06:18","06:16","06:14","06:12","06:19","06:16","06:14","06:19","06:16","06:13","06:10","06:14","06:11","06:16","06:13","06:10"},
      new String[] {"23:45","23:43","23:40","23:37","23:34","23:31","23:28","23:26","23:24","23:21","23:19","23:16","23:13","23:10","23:06","23:03","23:01","22:59","22:57","22:55","22:52","22:51","22:48","22:45","22:42","22:38","22:36","22:33","22:30","23:55","23:53","23:49","23:47"},
      new String[] {"23:45","23:43","23:40","23:37","23:34","23:31","23:28","23:26","23:24","23:21","23:19","23:16","23:13","23:10","23:06","23:03","23:01","22:59","22:57","22:54","22:52","22:50","22:47","22:45","22:42","22:38","22:36","22:33","22:30","23:55","23:53","23:49","23:47"}));
    // Registered under key "loop", which is the last entry in LINES iteration order.
    LINES.put(loop.key, loop);
  }

  /**
   * Private and empty, so the class is never instantiated and serves only as a holder for static
   * tables.
   */
  private RailData() {}
}
