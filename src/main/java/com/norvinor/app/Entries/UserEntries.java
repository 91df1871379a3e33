/*
 * Holds a user's identity, company, department, contact, colour, points and image values, plus a
 * message and error flag, in public fields with no methods.
 */
package com.norvinor.app.Entries;

public class UserEntries {

    public String user_id;
    public String company_id;
    public String login_id;
    public String email_id;
    public String project;
    public String department_id;
    public String location;
    public String grade;
    public String designation;
    public String login_flag;
    public String status;
    public String first_name;
    public String last_name;
    public String mobile_no;
    public String primary_color, primary_color_opacity1, primary_color_opacity2, secondary_color, secondary_color_opacity1;
    public String company_name, department_name;
    public String learningpath_certificate;
    public String total_completion_points;
    public String user_image;
    public String dts;
    public String message;
    /**
     * error defaults to false and every string to null, since no constructor sets anything.
     */
    public boolean error;

}
