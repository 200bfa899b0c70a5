/*
 * Plain holder for one userlogin row's user id, filled by RemindDBManager.U_query.
 */
package cn.com.ixvozo.library.sqllite;

public class YXTUserLoginInfo
{
    public String myId;

    public YXTUserLoginInfo(){}


    public String getMyId() {
        return myId;
    }

    public void setMyId(String   myId) {
        this.myId = myId;
    }
}
