/*
 * Plain holder for an outside patient's details; memberId starts null and needSms starts false.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.newflow.model.scheduler.Identity;

public class ExternalPatient {
    public String title;
    public String name;
    public Identity identityNo;
    public String telNo;
    public String memberId=null;
    public String customerId;
    public boolean needSms=false;
}
