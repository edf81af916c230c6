package models;

/** A post of the full-screen video viewer. */
public class Post {
}
