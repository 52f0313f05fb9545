/*
 * Stores a turn-page area value and a habit flag; setting the value reduces it modulo 3 and may
 * update the flag, while the constructors keep both exactly as passed.
 */
package com.galvovex.apabikit.domain.settings;

public class TurnPageArea extends SettingsBaseInfo {

    private int mValue;
    private boolean mIsNormalHabit;

    public TurnPageArea() {
        this.mValue = 1;
        setNormalHabit(true);
    }

    public TurnPageArea(int turnPageAreaValue, boolean isNormalHabit) {
        this.mValue = turnPageAreaValue;
        setNormalHabit(isNormalHabit);
    }

    private void setTurnPageValue() {
        switch (this.mValue)
            {
                case 1:
                    this.mIsNormalHabit = true;
                    break;
                case 2:
                    this.mIsNormalHabit = false;
            }
    }

    public int getTurnPageAreaValue() {
        return this.mValue % 3;
    }

    public boolean isNormalHabit() {
        return this.mIsNormalHabit;
    }

    public void setNormalHabit(boolean isNormalHabit) {
        this.mIsNormalHabit = isNormalHabit;
    }

    public void setTurnPageAreaValue(int value) {
        if (value > 0) {
            // Non-positive values are ignored. Example: 5 becomes 2, so the habit flag turns
            // false; 3 becomes 0, which leaves the flag unchanged.
            this.mValue = (value % 3);
            setTurnPageValue();
        }
    }
}
