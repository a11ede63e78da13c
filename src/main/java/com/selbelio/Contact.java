package com.selbelio;

/**
 * A chat that can be written to, ordered by name.
 */
public class Contact implements Comparable<Contact> {
    public String name;
    public String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    @Override
    public int compareTo(Contact other) {
        // Ordering is case-sensitive, and a null name on either side throws NullPointerException.
        return name.compareTo(other.name);
    }
}
