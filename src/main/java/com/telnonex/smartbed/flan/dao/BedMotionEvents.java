package com.telnonex.smartbed.flan.dao;

/**
 * Entity mapped to table "BED_MOTION_EVENTS": one movement of the bed's motors during a sleep summary.
 */
public class BedMotionEvents {

    private Long id;
    private long summaryId;
    private int processorID;
    private int unitNumber;
    private int motorUnitNumber;
    private long startTimeEpochSecs;
    private int durationSecs;
    private int endVibratorFeet;
    private int endVibratorHead;
    private String movementActuator;
    private String movementMassage;
    private String position;
    private int curAngle;
    private int pulseCount;

    public BedMotionEvents() {
    }

    public BedMotionEvents(Long id, long summaryId, int processorID, int unitNumber, int motorUnitNumber, long startTimeEpochSecs, int durationSecs, int endVibratorFeet, int endVibratorHead, String movementActuator, String movementMassage, String position, int curAngle, int pulseCount) {
        this.id = id;
        this.summaryId = summaryId;
        this.processorID = processorID;
        this.unitNumber = unitNumber;
        this.motorUnitNumber = motorUnitNumber;
        this.startTimeEpochSecs = startTimeEpochSecs;
        this.durationSecs = durationSecs;
        this.endVibratorFeet = endVibratorFeet;
        this.endVibratorHead = endVibratorHead;
        this.movementActuator = movementActuator;
        this.movementMassage = movementMassage;
        this.position = position;
        this.curAngle = curAngle;
        this.pulseCount = pulseCount;
    }

    public Long getId() {
        return id;
    }

    public long getSummaryId() {
        return summaryId;
    }

    public int getProcessorID() {
        return processorID;
    }

    public int getUnitNumber() {
        return unitNumber;
    }

    public int getMotorUnitNumber() {
        return motorUnitNumber;
    }

    public long getStartTimeEpochSecs() {
        return startTimeEpochSecs;
    }

    public int getDurationSecs() {
        return durationSecs;
    }

    public int getEndVibratorFeet() {
        return endVibratorFeet;
    }

    public int getEndVibratorHead() {
        return endVibratorHead;
    }

    public String getMovementActuator() {
        return movementActuator;
    }

    public String getMovementMassage() {
        return movementMassage;
    }

    public String getPosition() {
        return position;
    }

    public int getCurAngle() {
        return curAngle;
    }

    public int getPulseCount() {
        return pulseCount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // check equality by value, ignoring the id
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BedMotionEvents)) {
            return false;
        }
        BedMotionEvents that = (BedMotionEvents) o;
        return summaryId == that.summaryId
                && processorID == that.processorID
                && unitNumber == that.unitNumber
                && motorUnitNumber == that.motorUnitNumber
                && startTimeEpochSecs == that.startTimeEpochSecs
                && durationSecs == that.durationSecs
                && endVibratorFeet == that.endVibratorFeet
                && endVibratorHead == that.endVibratorHead
                && java.util.Objects.equals(movementActuator, that.movementActuator)
                && java.util.Objects.equals(movementMassage, that.movementMassage)
                && java.util.Objects.equals(position, that.position)
                && curAngle == that.curAngle
                && pulseCount == that.pulseCount;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(summaryId, processorID, unitNumber, motorUnitNumber, startTimeEpochSecs, durationSecs, endVibratorFeet, endVibratorHead, movementActuator, movementMassage, position, curAngle, pulseCount);
    }

    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }

    public void setProcessorID(int processorID) {
        this.processorID = processorID;
    }

    public void setUnitNumber(int unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setMotorUnitNumber(int motorUnitNumber) {
        this.motorUnitNumber = motorUnitNumber;
    }

    public void setStartTimeEpochSecs(long startTimeEpochSecs) {
        this.startTimeEpochSecs = startTimeEpochSecs;
    }

    public void setDurationSecs(int durationSecs) {
        this.durationSecs = durationSecs;
    }

    public void setEndVibratorFeet(int endVibratorFeet) {
        this.endVibratorFeet = endVibratorFeet;
    }

    public void setEndVibratorHead(int endVibratorHead) {
        this.endVibratorHead = endVibratorHead;
    }

    public void setMovementActuator(String movementActuator) {
        this.movementActuator = movementActuator;
    }

    public void setMovementMassage(String movementMassage) {
        this.movementMassage = movementMassage;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCurAngle(int curAngle) {
        this.curAngle = curAngle;
    }

    public void setPulseCount(int pulseCount) {
        this.pulseCount = pulseCount;
    }
}
