/*
 * Holds one card's details, ten text fields from card id to vehicle mode plus an integer balance,
 * behind plain getters and setters. It implements Parcelable, so an instance can be flattened into
 * an Android Parcel and rebuilt from it. writeToParcel and the Parcel constructor must handle the
 * fields in the same order for that round trip to line up.
 */
package aldaria.etc.obu.common;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInformation implements Parcelable{
    //卡ID
    private String CardId;
    //卡型
    private String CardType;
    //卡版本
    private String CardVersion;
    //签署公司
    private String Provider;
    //签署日期
    private String SignedDate;
    // 过期日期
    private String ExpiredDate;
    // 车牌号
    private String VehicleNumber;
    // 用户类型
    private String UserType;
    // 车牌颜色
    private String PlateColor;
    private String VehicleMode;
    //卡内余额
    private int Balance;

    /**
     * Empty constructor for building an instance through the setters; every string starts null and
     * Balance starts at 0.
     */
    public CardInformation() {

    }

    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getCardVersion() {
        return CardVersion;
    }

    public void setCardVersion(String cardVersion) {
        CardVersion = cardVersion;
    }

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getSignedDate() {
        return SignedDate;
    }

    public void setSignedDate(String signedDate) {
        SignedDate = signedDate;
    }

    public String getExpiredDate() {
        return ExpiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        ExpiredDate = expiredDate;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        VehicleNumber = vehicleNumber;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getPlateColor() {
        return PlateColor;
    }

    public void setPlateColor(String plateColor) {
        PlateColor = plateColor;
    }

    public String getVehicleMode() {
        return VehicleMode;
    }

    public void setVehicleMode(String vehicleMode) {
        VehicleMode = vehicleMode;
    }

    /**
     * Balance is returned as stored; the class applies no unit or range check.
     */
    public int getBalance() {
        return Balance;
    }

    public void setBalance(int balance) {
        Balance = balance;
    }

    /**
     * Reads back in exactly the order writeToParcel writes: ten strings, then Balance as an int. A
     * new field must go in at the same position in both, or every later value shifts into the
     * wrong field.
     */
    public CardInformation(Parcel parcel) {
        CardId = parcel.readString();
        CardType = parcel.readString();
        CardVersion = parcel.readString();
        Provider = parcel.readString();
        SignedDate = parcel.readString();
        ExpiredDate = parcel.readString();
        VehicleNumber = parcel.readString();
        UserType = parcel.readString();
        PlateColor = parcel.readString();
        VehicleMode = parcel.readString();
        Balance = parcel.readInt();
    }
    /**
     * Android finds this public static field by name to rebuild instances; newArray supplies typed
     * arrays of the requested size.
     */
    public static final Creator<CardInformation> CREATOR = new Creator<CardInformation>() {
        @Override
        public CardInformation createFromParcel(Parcel parcel) {
            return new CardInformation(parcel);
        }

        @Override
        public CardInformation[] newArray(int size) {
            return new CardInformation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is not used, and every field is written unconditionally.
        parcel.writeString(CardId);
        parcel.writeString(CardType);
        parcel.writeString(CardVersion);
        parcel.writeString(Provider);
        parcel.writeString(SignedDate);
        parcel.writeString(ExpiredDate);
        parcel.writeString(VehicleNumber);
        parcel.writeString(UserType);
        parcel.writeString(PlateColor);
        parcel.writeString(VehicleMode);
        parcel.writeInt(Balance);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors or other special objects.
        return 0;
    }
}
