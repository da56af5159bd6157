/*
 * Serializable holder pairing a library's integer id with its display name, with a no-argument
 * constructor and a getter and setter for each field.
 */
package com.dorvotor.rer.chest.xray.app.objects;

import java.io.Serializable;

public class Library implements Serializable {

    private int LibraryId;
    private String Name;

    public Library() {
    }

    public Library(int libraryId, String name) {
        LibraryId = libraryId;
        Name = name;
    }

    public int getLibraryId() {
        return LibraryId;
    }

    public void setLibraryId(int libraryId) {
        LibraryId = libraryId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
