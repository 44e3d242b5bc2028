// Stand-in for the app's real backend, which can't be had: the backend stub computes its replies
// from its own seeded H2 store. This file formats figures for replies the app shows verbatim.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Pre-formatted figures: amounts/kg as "12,500.00", counts as "12". null counts as 0. */
public final class Fmt {

    private Fmt() {
    }

    public static String amount(Object n) {
        DecimalFormat f = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(decimal(n));
    }

    public static String count(Object n) {
        return decimal(n).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    public static BigDecimal decimal(Object n) {
        if (n == null) {
            return BigDecimal.ZERO;
        }
        if (n instanceof BigDecimal d) {
            return d;
        }
        return new BigDecimal(n.toString());
    }
}
