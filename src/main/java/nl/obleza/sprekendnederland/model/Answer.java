/*
 * Bundles coordinates as strings, several ids, a value and lists of Option and Location in public
 * mutable fields; both lists start empty, not null.
 */
package nl.obleza.sprekendnederland.model;

import java.util.ArrayList;

public class Answer {
    public String latitude;
    public String longitude;
    public String component;
    public String token;
    public int taskId;
    public int value;
    public int optionId;
    public ArrayList<Option> options = new ArrayList<Option>();
    public ArrayList<Location> locations = new ArrayList<Location>();
}
