/*
 * Selects trees by the label of their user position. update walks every inner line of every parcel
 * in the scene and caches each tree's label in a map. It rebuilds the map only when given a scene
 * that is not equal to the cached one. retains looks the tree up in that map and tests its label
 * against the wanted set. The static helpers gather every label found on inner lines, either from
 * a whole scene or from given parcels.
 */
package beltevo.model.filter;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeeb.lib.util.Translator;

/**
 * This class is a concrete filter dedicated to select a subset of position labels.
 */
public class PositionFilter extends Filter {
    static {
        Translator.addBundle("beltevo.BeltevoLabels");
    }

    private BeltevoScene scene;
    private Set<String> positionLabels;
    private Map<BeltevoTree, String> tree_positionLabelMap;


    public PositionFilter(BeltevoScene scene, List<String> positionLabels) {
        this.positionLabels = new HashSet<>(positionLabels);
        this.update(scene);
    }

    public void update(BeltevoScene scene) {
        if (scene.equals(this.scene))
            return;
        this.scene = scene;
        tree_positionLabelMap = new HashMap<>();
        for (BeltevoParcel p : scene.getParcels()) {
            for (BeltevoLine l : p.getInnerLines()) {
                for (BeltevoTree t : l.getTrees()) {
                    // A tree met twice keeps the label from its last visit.
                    tree_positionLabelMap.put(t, t.getUserPosition().getLabel());
                }
            }
        }
        return;
    }

    public boolean retains(BeltevoTree tree) {
        try {
            // A tree not on any inner line gets null here and is kept only if null was among the
            // wanted labels. Any exception during the lookup also drops the tree.
            String positionLabel = tree_positionLabelMap.get(tree);
            return positionLabels.contains(positionLabel);
        } catch (Exception e) {
            return false;
        }
    }

    public Set<String> getPositionLabels() {
        return positionLabels;
    }

    /**
     * Unlike the list overload, this reads every parcel of the scene.
     */
    public static Set<String> getCandidatePositionLabels(BeltevoScene scene) {
        Set<String> set = new HashSet<String>();

        for (BeltevoParcel p : scene.getParcels()) {
            for (BeltevoLine l : p.getInnerLines()) {
                for (BeltevoTree t : l.getTrees()) {
                    set.add(t.getUserPosition().getLabel());
                }
            }
        }
        return set;
    }

    public static Set<String> getCandidatePositionsLabels(List<BeltevoParcel> parcels) {
        Set<String> set = new HashSet<String>();

        for (BeltevoParcel p : parcels) {
            for (BeltevoLine l : p.getInnerLines()) {
                for (BeltevoTree t : l.getTrees()) {
                    set.add(t.getUserPosition().getLabel());
                }
            }
        }

        return set;
    }

}
