/*
 * Carries one dated history row of opening, collection, remittance, expense, adjustment and
 * closing amounts. All are set once in the constructor and read back by getters.
 */
package models;

public class HistoryCihRecoModel {
    String sEffectiveDate;
    /**
     * Amounts are boxed Double, so any of them may be null. The getters return them unchanged, and
     * a caller that unboxes a null one to double gets a NullPointerException.
     */
    Double dOpeningCih;
    Double dCollection;
    Double dRemittance;
    Double dExpense;
    Double dAdjustment;
    Double dClosingCih;

    public HistoryCihRecoModel(String sEffectiveDate, Double dOpeningCih, Double dCollection, Double dRemittance, Double dExpense, Double dAdjustment,
                               Double dClosingCih) {
        this.sEffectiveDate = sEffectiveDate;
        this.dOpeningCih = dOpeningCih;
        this.dCollection = dCollection;
        this.dRemittance = dRemittance;
        this.dExpense = dExpense;
        this.dAdjustment = dAdjustment;
        this.dClosingCih = dClosingCih;
      }

    public String getsEffectiveDate() {
        return sEffectiveDate;
    }

    public Double getdOpeningCih() { return dOpeningCih; }

    public Double getdCollection() { return dCollection; }

    public Double getdRemittance() {
        return dRemittance;
    }

    public Double getdExpense() {
        return dExpense;
    }

    public Double getdAdjustment() {
        return dAdjustment;
    }

    public Double getdClosingCih() {
        return dClosingCih;
    }
}
