/*
 * Stores one group record as private fields reached through plain getters and setters, plus two
 * public fields, smsnums and starname. No accessor checks or converts anything: ids, counts and
 * flags stay strings, and users is the only list. toString joins every field except smsnums into
 * one bracketed line for logging.
 */
package com.peldaro.tuan.domain;

import java.util.List;

/**
 * 固定圈子实体类
 */
public class FansTuan {
    /**
     * Every field below except users is a String, so values such as levels, score and user_num
     * come in and go out as text and are never parsed here.
     */
    private String id;      //: 第二超市的吖么ID,
    private String name;        //: 第二超市,
    private String cover;       //: 封面图225*225,
    private String indexcover;     //: 首页封面图251*82,
    private String albumcover;      //: 超市相册封面图,
    private String create_userid;     //: 创建人ID,
    private String create_user_name;       //: 创建人昵称,
    private String announcement;      //: 公告,
    /**
     * users holds a list, whereas admins just below is a single String.
     */
    private List<String> users;       //: 管理员ID[]），
    private String admins;       //: 版主ID[],
    /**
     * check is kept as a String, so any test of the flag must compare text, not numbers.
     */
    private String check;         //: 是否需要验证0:否1是,
    private String administer;      //: 超市标语,
    private String site;     //: 超市所属站点,
    private String levels;       //: 超市权重,
    private String thumb;      //: 超市头像,
    private String score;       //: 活跃度,
    private String user_num;       //: 用户数量,
    private String  memberid ;  //:查询人id
    private String  sign ;  //:备注信息字段

    /**
     * smsnums is public, has no getter or setter, and is left out of toString.
     */
    public String smsnums;   // 未读消息数 app自用
    /**
     * starname is public yet also has a getter and setter below, so it can be read or changed
     * either way.
     */
    public String starname;  //绑定明星的名字
    private String photos;   //照片数

    /**
     * 获取固定圈子id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置固定圈子id
     */
    public void setId(String id) {
        // The setters only assign. None checks for null or empty input, so a null id is stored as
        // is.
        this.id = id;
    }

    /**
     * 获取固定圈子名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置固定圈子名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取固定圈子图标
     */
    public String getCover() {
        return cover;
    }

    /**
     * 设置固定圈子图标
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * 获取固定圈子首页封面图
     */
    public String getIndexcover() {
        return indexcover;
    }

    /**
     * 设置固定圈子首页封面图
     */
    public void setIndexcover(String indexcover) {
        this.indexcover = indexcover;
    }

    /**
     * 获取固定圈子相册封面图
     */
    public String getAlbumcover() {
        return albumcover;
    }

    /**
     * 设置固定圈子相册封面图
     */
    public void setAlbumcover(String albumcover) {
        this.albumcover = albumcover;
    }

    /**
     * 获取固定圈子创建者的ID
     */
    public String getCreate_userid() {
        return create_userid;
    }

    /**
     * 设置固定圈子创建者的ID
     */
    public void setCreate_userid(String create_userid) {
        this.create_userid = create_userid;
    }

    /**
     * 获取固定圈子创建者的名称
     */
    public String getCreate_user_name() {
        return create_user_name;
    }

    /**
     * 设置固定圈子创建者的名称
     */
    public void setCreate_user_name(String create_user_name) {
        this.create_user_name = create_user_name;
    }

    /**
     * 获取固定圈子的公告
     */
    public String getAnnouncement() {
        return announcement;
    }

    /**
     * 设置固定圈子的公告
     */
    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    /**
     * 获取固定圈子的管理员
     */
    public List<String> getUsers() {
        // Returns the list held in the field itself, not a copy, so changes made through it change
        // this record.
        return users;
    }

    /**
     * 设置固定圈子的管理员
     */
    public void setUsers(List<String> users) {
        // Keeps the given list reference unchanged. A null argument leaves users null.
        this.users = users;
    }

    /**
     * 获取固定圈子的版主
     */
    public String getAdmins() {
        return admins;
    }

    /**
     * 设置固定圈子的版主
     */
    public void setAdmins(String admins) {
        this.admins = admins;
    }

    /**
     * 获取固定圈子验证类型
     */
    public String getCheck() {
        return check;
    }

    /**
     * 设置固定圈子验证类型
     */
    public void setCheck(String check) {
        this.check = check;
    }

    /**
     * 获取固定圈子标语
     */
    public String getAdminister() {
        return administer;
    }

    /**
     * 设置固定圈子标语
     */
    public void setAdminister(String administer) {
        this.administer = administer;
    }

    /**
     * 获取固定圈子所属站点
     */
    public String getSite() {
        return site;
    }

    /**
     * 设置固定圈子所属站点
     */
    public void setSite(String site) {
        this.site = site;
    }

    /**
     * 获取固定圈子权重
     */
    public String getLevels() {
        return levels;
    }

    /**
     * 设置固定圈子权重
     */
    public void setLevels(String levels) {
        this.levels = levels;
    }

    /**
     * 获取圈子头像
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * 设置圈子头像
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * 获取固定圈子活跃度
     */
    public String getScore() {
        return score;
    }

    /**
     * 设置固定圈子活跃度
     */
    public void setScore(String score) {
        this.score = score;
    }

    /**
     * 获取固定圈子用户数量
     */
    public String getUser_num() {
        // Returns the count as text, so callers that need a number must parse it themselves.
        return user_num;
    }

    /**
     * 设置固定圈子用户数量
     */
    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    /**
     * Returns whatever setMemberid last stored, or null before any call.
     */
    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Reads the same public starname field that other code can also write directly.
     */
    public String getStarname() {
        return starname;
    }

    public void setStarname(String starname) {
        this.starname = starname;
    }

    /**
     * photos, like user_num, is kept and returned as text.
     */
    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    /**
     * Prints every field except smsnums, with photos before starname, so the order differs from
     * the declaration order.
     */
    @Override
    public String toString() {
        return "FansTuan [id=" + id + ", name=" + name + ", cover=" + cover + ", indexcover=" + indexcover + ", albumcover=" + albumcover + ", create_userid=" + create_userid
                + ", create_user_name=" + create_user_name + ", announcement=" + announcement + ", users=" + users + ", admins=" + admins + ", check=" + check + ", administer="
                + administer + ", site=" + site + ", levels=" + levels + ", thumb=" + thumb + ", score=" + score + ", user_num=" + user_num + ", memberid=" + memberid + ", sign=" + sign
                + ", photos=" + photos + ", starname=" + starname + "]";
    }

}
