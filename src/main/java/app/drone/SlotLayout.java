package app.drone;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the texts of a tile so that they do not overlap each other, the symbols, the area names
 * or what neighbouring tiles already drew (LabelPlacer keeps that across tiles). Each caption has
 * one slot, centred on its point; a caption whose slot is taken is dropped.
 */
final class SlotLayout {
    private final LabelPlacer placer = new LabelPlacer();

    /**
     * @param labels the captions of nodes, at their points
     * @param icons the symbols (SymbolItem)
     * @param areaLabels the names of areas (LabelItem), at the areas' centres
     * @return the captions to draw, with their left ends set
     */
    List<LabelItem> place(List<LabelItem> labels, ArrayList icons, ArrayList areaLabels, TileCoordinate tile) {
        // An area name is centred on the area's centre.
        for (int i = 0; i < areaLabels.size(); ++i) {
            LabelItem label = (LabelItem) areaLabels.get(i);
            // The name's box is centred on the point: a name 40 wide and 10 high at (100, 50) gets
            // x 80 and baseline 55, so it covers 80..120 by 45..55.
            label.x -= label.bounds.width() / 2.0;
            label.y += label.bounds.height() / 2.0;
        }
        // The placer is set to this tile before any of its checks run.
        this.placer.selectCell(tile);
        this.placer.dropBlockedItems(areaLabels);
        this.placer.dropBlockedLineItems(icons);
        this.placer.removeCoveredItems(labels, areaLabels, icons);

        // Each caption has one slot, indexed like labels.
        Box[] slots = new Box[labels.size()];
        for (int i = 0; i < slots.length; ++i) {
            LabelItem label = labels.get(i);
            // The slot is centred horizontally on the point, with the point's y as its baseline.
            slots[i] = new Box(label.x - label.bounds.width() / 2.0, label.y, label.bounds.width(), label.bounds.height());
        }
        this.placer.clearBlockedSlots(slots);

        // Everything already placed: symbols and area names first, then each caption that gets its
        // slot.
        ArrayList<Rect> taken = new ArrayList<Rect>();
        for (int i = 0; i < icons.size(); ++i) {
            SymbolItem icon = (SymbolItem) icons.get(i);
            // A symbol's point is the top-left corner of its image.
            taken.add(new Rect((int) icon.point.x, (int) icon.point.y,
                    (int) icon.point.x + icon.image.width(), (int) icon.point.y + icon.image.height()));
        }
        for (int i = 0; i < areaLabels.size(); ++i) {
            LabelItem label = (LabelItem) areaLabels.get(i);
            // An area name's y is its baseline, so its box lies above y.
            taken.add(new Rect((int) label.x, (int) label.y - label.bounds.height(),
                    (int) label.x + label.bounds.width(), (int) label.y));
        }
        ArrayList<LabelItem> placed = new ArrayList<LabelItem>();
        for (int i = 0; i < slots.length; ++i) {
            // Captions are taken in list order, so an earlier one wins a contested place; a null
            // slot is dropped.
            if (slots[i] != null && isFree(slots[i].rect(), taken)) {
                // Added at once so later captions avoid it.
                taken.add(slots[i].rect());
                LabelItem label = labels.get(i);
                // Only x changes, to the slot's left end; y stays the point's y.
                label.x = slots[i].x;
                placed.add(label);
            }
        }
        this.placer.placeItems(placed, icons, areaLabels);
        return placed;
    }

    private static boolean isFree(Rect rect, List<Rect> taken) {
        for (int i = 0; i < taken.size(); ++i) {
            // Rect.intersects ignores shared edges, so boxes that only touch both stay.
            if (Rect.intersects(rect, taken.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A place for a text: x its left end, y its baseline.
     */
    static final class Box {
        final double x;
        final double y;
        final int width;
        final int height;

        Box(double x, double y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        Rect rect() {
            // The casts truncate toward zero, so fractional ends are cut off.
            return new Rect((int) this.x, (int) (this.y - this.height), (int) (this.x + this.width), (int) this.y);
        }
    }
}
