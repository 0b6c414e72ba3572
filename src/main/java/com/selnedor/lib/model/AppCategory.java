/*
 * A holder filled once by its constructor. Only the name has a getter; the other fields stay
 * package-visible.
 */
package com.selnedor.lib.model;

/**
 * One category of the exchange category file.
 */
public class AppCategory {
    String name;
    String nameVi;
    String image;
    String value;
    int index;

    public AppCategory(String name, String nameVi, String image, String value, int index) {
        this.name = name;
        this.nameVi = nameVi;
        this.image = image;
        this.value = value;
        this.index = index;
    }

    public String getName() { return name; }
}
