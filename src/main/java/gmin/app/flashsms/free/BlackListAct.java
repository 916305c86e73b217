package gmin.app.flashsms.free;

/**
 * The white list screen over tbl_blackList, adding with EditNumberDialog type 10.
 */
public class BlackListAct extends WhiteListAct {
    public BlackListAct() {
        table = R.string.tbl_blackList;
        type = 10;
    }
}
