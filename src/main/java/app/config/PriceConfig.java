package app.config;

import com.calsatro.pic.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** The prices on the payment screens, in fen, and the media the current payment is for. */
public class PriceConfig {

    /** The media the user is paying to export. */
    public static List<LocalMedia> selectedMedia = new ArrayList<>();

    public static List<Integer> priceList = new ArrayList<>();

    // ImagePaymentActivity: pairs of one-year / lifetime tiers, then the default tier.
    public static Integer priceTier1 = 3800;
    public static Integer priceTier2 = 6800;
    public static Integer priceTier3 = 3800;
    public static Integer priceTier4 = 6800;
    public static Integer priceTier5 = 3800;
    public static Integer priceTier6 = 6800;
    public static Integer priceTier7 = 3800;
    public static Integer priceTier8 = 6800;
    public static Integer priceTier9 = 3800;
    public static Integer priceTier10 = 6800;
    /**
     * The default tier: 9800 fen, 98.00 yuan.
     */
    public static Integer priceTier11 = 9800;

    // RepairPaymentActivity: one month, one year, lifetime.
    public static int option1Price = 1800;
    /**
     * The same fen scale: 1800 is 18.00, 3800 is 38.00 and 6800 is 68.00.
     */
    public static int option2Price = 3800;
    public static int option3Price = 6800;

    // RepairPaymentClearActivity.
    public static int option65Price = 3800;
    public static int option50Price = 6800;
}
