/*
 * Login reply, filled by Gson by field name: session token, user name, avatar and membership
 * details in Vip and State. LoginActivity stores it in UserCenter.
 */
package cn.telviza.serveradapter.model;

public class LoginData {
    private String token;
    private String username;
    private String avatar;
    /**
     * Null when the reply has no vip object, because Gson leaves absent fields unset.
     */
    private Vip vip;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public Vip getVip() {
        return vip;
    }

    public static class Vip {
        private long begin;     //会员开始时间，毫秒
        private long end;       //会员结束时间，毫秒
        private State state;

        public long getBegin() {
            return begin;
        }

        public long getEnd() {
            return end;
        }

        public State getState() {
            return state;
        }
    }

    public static class State {
        private int key;        //1 未开通，2 会员有效，3 已过期

        public int getKey() {
            return key;
        }
    }
}
