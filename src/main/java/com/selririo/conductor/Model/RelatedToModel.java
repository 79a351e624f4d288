/*
 * Wraps one relation name and returns it from toString, so any widget that renders items by
 * toString shows just the name, or null if it was set to null.
 */
package com.selririo.conductor.Model;

public class RelatedToModel {
    String RelatedToName;

    public String getRelatedToName() {
        return RelatedToName;
    }

    public void setRelatedToName(String relatedToName) {
        RelatedToName = relatedToName;
    }

    @Override
    public String toString() {
        return RelatedToName;
    }


    public RelatedToModel(String RelatedToName){
        this.RelatedToName=RelatedToName;
    }

}
