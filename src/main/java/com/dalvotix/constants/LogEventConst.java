/*
 * Groups logging constants as nested enums: each outer enum names a log event dimension with a
 * single constant, and its inner Tag enum lists the values recorded under it, each carrying a
 * tagName string. For TaskEntry and WorkEffect the tag names repeat the constant names; for the
 * location, search, join and statistics groups they are Chinese labels.
 */
package com.dalvotix.constants;

/**
 * 日志事件的一些固定内容
 */
public class LogEventConst {




    //商业化入口
    public enum TaskEntry {
        /**
         * The only outer enum here that carries its own tagName, set to the same text as its
         * constant name.
         */
        entrance("entrance");
        TaskEntry(String tagName) {
            this.tagName = tagName;
        }
        public String tagName;

        /**
         * Each tagName equals its constant's name, so name() and tagName yield the same string.
         */
        public enum Tag {
            community("community"),//社区
            Recharge_popup("Recharge_popup"),//充值弹框
            Mine_sign_in("Mine_sign_in"),//我的-签到
            Mine_task("Mine_task");//我的-任务中心

            public String tagName;
            Tag(String tagName) {
                this.tagName = tagName;
            }
        }
    }


    //混响入口
    public enum WorkEffect {
        /**
         * Single constant naming the dimension; it has no label field, unlike TaskEntry.
         */
        type;

        /**
         * Same pattern as TaskEntry.Tag: every tagName repeats the constant name, including r_b
         * and hippop.
         */
        public enum Tag {
            studio("studio"),//录音棚
            club("club"),//俱乐部
            concert("concert"),//音乐会
            hall("hall"),//大厅
            pop("pop"),//流行
            rock("rock"),//摇滚
            hippop("hippop"),//说唱
            r_b("r_b"),//R&B
            electronic("electronic"),//电子
            phonograph("phonograph"),//留声机
            jazz("jazz"),//爵士
            none("none");

            public String tagName;
            Tag(String tagName) {
                this.tagName = tagName;
            }
        }
    }

    //定位和国家码
    public enum LOCATION_AND_CODE {
        type;

        /**
         * Labels trace a lookup pipeline: start, success and failure per position source, final
         * success, country-code lookups, and committing the result.
         */
        public enum Tag {
            location("发起定位"),//发起定位
            location_gms("发起gms定位"),//发起定位
            location_gms_success("gms定位成功"),//定位成功
            location_gms_fail("gms定位失败"),//gms定位失败
            location_lm("发起lm定位"),//发起定位
            location_lm_success("lm定位成功"),//定位成功
            location_lm_fail("lm定位失败"),//定位失败
            location_baidu("发起baidu定位"),//发起定位
            location_baidu_success("baidu定位成功"),//定位成功
            location_baidu_fail("baidu定位失败"),//定位失败
            location_ip("发起ip定位"),//发起定位
            location_ip_success("ip定位成功"),//定位成功
            location_success("最终定位成功"),//定位成功
            location_success_limit("限定时间内定位成功"),//定位成功
            code_geo_success("从geo取国家码成功"),//geo成功
            /**
             * Its label states that after this failure the country code is requested from google
             * next.
             */
            code_geo_fail("从geo取国家码失败，转google"),//geo失败
            code_geo("从geo取国家码"),//发起geo
            code_google("从google取国家码"),//发起google
            code_google_success("从google取国家码成功"),//google成功
            code_google_fail("从google取国家码失败"),//google失败
            commit("提交位置信息"),//提交位置信息
            commit_success("提交位置信息成功"),//提交位置信息成功
            refuseGetPermission("拒绝获取权限");

            public String tagName;

            Tag(String tagName) {
                this.tagName = tagName;
            }
        }
    }

    //搜索位置
    public enum SearchLocation {
        location;

        /**
         * Labels record how a search was triggered.
         */
        public enum Tag {
            keyboard("键盘搜索"),//键盘搜索
            icon("输入框搜索图标"),//输入框搜索图标
            suggest("自动联想"),//自动联想搜索
            popular("热门搜索"),//热门搜索
            recent("最近搜索");//最近搜索

            public String tagName;

            Tag(String tagName) {
                this.tagName = tagName;
            }
        }
    }

    //加入合唱位置
    public enum JoinLocation {
        locatioin;

        public enum Tag {
            songDetail("歌曲详情"),//歌曲详情
            accompaniment("已点伴奏"),//已点伴奏
            workList("列表页面"),//列表页面
            content("发起合唱的作品详情"),//发起合唱的作品详情
            collabList("合唱列表"),//合唱列表
            invitesList("发起的合唱"),//发起的合唱
            privateLetter("私信聊天框"),//私信聊天框
            /**
             * The comma before the semicolon is legal Java and leaves room to append entries.
             */
            ;

            public String tagName;

            Tag(String tagName) {
                this.tagName = tagName;
            }
        }
    }

    //统计位置
    public enum Location {
        location;

        /**
         * Several labels, such as those for accompaniment and songDetail, equal JoinLocation.Tag
         * labels, so the enum type rather than the text distinguishes them.
         */
        public enum Tag {
            frontPage("首页推荐"),//首页推荐
            recommendSinger("推荐歌星"),//推荐歌星
            singerList("歌星列表"),//歌星列表
            hot("热歌排行"),//热歌排行
            category("分类筛选"),//分类筛选
            search("搜索结果"),//搜索结果
            accompaniment("已点伴奏"),//已点伴奏
            workDetail("详情页面"),//详情页面
            songList("运营歌单"),//运营歌单
            songDetail("歌曲详情"),//歌曲详情
            list("列表页面"),//列表页面
            downloadPlay("下载播放"),//下载播放
            ;
            public String tagName;

            Tag(String tagName) {
                this.tagName = tagName;
            }
        }
    }
}
