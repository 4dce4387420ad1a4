/*
 * Wraps one message of any kind. It has slots for a pass, complaint, recharge, transfer and
 * BlackEntity object plus an int type, and it is the object that MessageDbHandler serializes into
 * each database row and rebuilds in findList.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

public class MessageCommonEntity implements Serializable {
    /**
     * MessageDbHandler stores this class as Java-serialized bytes, so a stable ID lets rows saved
     * earlier still load after compatible changes; changing it makes findList log and skip those
     * rows.
     */
    private static final long serialVersionUID = 1L;
    private PassMsgEntity passEntity;
    private ComplainMsgEntity complainEntity;
    private RechargeMsgEntity rechargeEntity ;
    private TransferMsgEntity transferEntity;
    private BlackEntity blackEntity;
    /**
     * This value travels inside the serialized bytes, while MessageDbHandler filters on its own
     * separate type column, which the code shown does not derive from this field.
     */
    private int type;

    /**
     * Leaves blackEntity null; the six-argument constructor is the one that sets it.
     */
    public MessageCommonEntity(PassMsgEntity passEntity, ComplainMsgEntity complainEntity, RechargeMsgEntity rechargeEntity,
                               TransferMsgEntity transferEntity, int type) {
        this.passEntity = passEntity;
        this.complainEntity = complainEntity;
        this.rechargeEntity = rechargeEntity;
        this.transferEntity = transferEntity;
        this.type = type;
    }

    public MessageCommonEntity(PassMsgEntity passEntity, ComplainMsgEntity complainEntity, RechargeMsgEntity rechargeEntity, TransferMsgEntity transferEntity, BlackEntity blackEntity, int type) {
        this.passEntity = passEntity;
        this.complainEntity = complainEntity;
        this.rechargeEntity = rechargeEntity;
        this.transferEntity = transferEntity;
        this.blackEntity = blackEntity;
        this.type = type;
    }

    public PassMsgEntity getPassEntity() {
        return passEntity;
    }

    public void setPassEntity(PassMsgEntity passEntity) {
        this.passEntity = passEntity;
    }

    public ComplainMsgEntity getComplainEntity() {
        return complainEntity;
    }

    public void setComplainEntity(ComplainMsgEntity complainEntity) {
        this.complainEntity = complainEntity;
    }

    public RechargeMsgEntity getRechargeEntity() {
        return rechargeEntity;
    }

    public void setRechargeEntity(RechargeMsgEntity rechargeEntity) {
        this.rechargeEntity = rechargeEntity;
    }

    public TransferMsgEntity getTransferEntity() {
        return transferEntity;
    }

    public void setTransferEntity(TransferMsgEntity transferEntity) {
        this.transferEntity = transferEntity;
    }

    public BlackEntity getBlackEntity() {
        return blackEntity;
    }

    public void setBlackEntity(BlackEntity blackEntity) {
        this.blackEntity = blackEntity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
