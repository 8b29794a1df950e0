/*
 * A plain bean with an id, name, family and links to other Creature objects, each property exposed
 * by a getter and a setter.
 */
package net.sf.cybedor;

import java.util.Set;

/**
 * The bean that FunctionalTest hands to PojoBuilder.
 */
public class Creature {

    private int id;
    private String name;
    private String family;
    /**
     * friends and bestFriend point at other Creature objects, so a graph of them can contain
     * cycles, including a creature that is its own friend.
     */
    private Set<Creature> friends;
    private Creature bestFriend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public Set<Creature> getFriends() {
        return friends;
    }

    public void setFriends(Set<Creature> friends) {
        this.friends = friends;
    }

    public Creature getBestFriend() {
        return bestFriend;
    }

    public void setBestFriend(Creature bestFriend) {
        this.bestFriend = bestFriend;
    }
}
