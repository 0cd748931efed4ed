/*
 * Carries labels, milestone labels and line symbols across the 256-pixel edges between map tiles,
 * so that tiles drawn one after another agree on what sits near their shared edges. A Hashtable
 * maps tile coordinates to TileCell records, and selectCell picks the current cell. Every other
 * method reads that cell through currentKey and currentCell, so selectCell must be called first.
 * The filter methods thin the current tile's items against neighbours already marked blocked and
 * against candidates those neighbours stored in the current cell. placeItems then marks the tile
 * blocked, copies its edge-crossing items into unblocked neighbours with coordinates shifted by
 * 256, and appends the candidates stored in its own cell to the caller's lists.
 */
package app.drone;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps track, per 256px tile, of labels and line items that reach over a tile edge, so that
 * neighbouring tiles drawn later can place them again and avoid overlapping them.
 */
final class LabelPlacer {
    /**
     * Scratch reference to the line item being tested in removeCoveredItems; it carries nothing
     * from one call to the next.
     */
    private SymbolItem lineItem;
    /**
     * Maps each TileCoordinate to its TileCell. Lookups build fresh TileCoordinate objects, so
     * they find entries only when TileCoordinate keys compare equal by value. Nothing in this
     * class removes entries, so the table grows with every tile selected and every neighbour
     * created around a placed tile.
     */
    private Hashtable cells;
    /**
     * Cell of the tile chosen by the last selectCell call. It is null until then, and the other
     * methods dereference it or currentKey.
     */
    private TileCell currentCell;
    /**
     * Scratch slot used while reading the blocked flags of the four direct neighbours; every read
     * overwrites it.
     */
    private TileCell scratchCell;
    /**
     * Copy of the key passed to selectCell. Neighbour keys are derived from it by adding or
     * subtracting one from x and y at the same zoom level.
     */
    private TileCoordinate currentKey;
    /**
     * Scratch fields for the candidate and the two rectangles compared in the overlap loops. Each
     * loop overwrites them, so their values mean nothing after a call returns.
     */
    private Candidate<TextLabel> candidate;
    private Rect candidateRect;
    private Rect itemRect;

    LabelPlacer() {
        // The capacity of 60 is only an initial sizing hint; Hashtable grows as entries are added.
        cells = new Hashtable(60);
    }

    // Hands labels that reach over an edge of the current tile to the neighbouring cells not yet placed.
    private void addLabelCandidates(List<LabelItem> labels) {
        // Keys of the eight neighbours of the current tile. Every lookup below reads .blocked
        // straight from cells.get, so placeItems must have created all eight cells before this
        // method is called.
        TileCoordinate west = new TileCoordinate(this.currentKey.x - 1L, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate east = new TileCoordinate(this.currentKey.x + 1L, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate north = new TileCoordinate(this.currentKey.x, this.currentKey.y - 1L, this.currentKey.zoomLevel);
        TileCoordinate south = new TileCoordinate(this.currentKey.x, this.currentKey.y + 1L, this.currentKey.zoomLevel);
        TileCoordinate northw = new TileCoordinate(this.currentKey.x - 1L, this.currentKey.y - 1L, this.currentKey.zoomLevel);
        TileCoordinate southw = new TileCoordinate(this.currentKey.x - 1L, this.currentKey.y + 1L, this.currentKey.zoomLevel);
        TileCoordinate northe = new TileCoordinate(this.currentKey.x + 1L, this.currentKey.y - 1L, this.currentKey.zoomLevel);
        TileCoordinate southe = new TileCoordinate(this.currentKey.x + 1L, this.currentKey.y + 1L, this.currentKey.zoomLevel);
        // Each label gets at most one TextLabel, ti, shared by every candidate made from it. Its
        // tileKeys holds the creating tile first and then each neighbour the label was handed to.
        for (int i = 0; i < labels.size(); i++) {
            LabelItem label = (LabelItem) labels.get(i);
            TextLabel ti = null;
            // Label y is the baseline, so the text spans from y - height down to y. The label
            // crosses the north edge when its top is above 0. For example, y = 5 with a 12 pixel
            // high bound puts the top at -7.
            if (label.y - ((double) label.bounds.height()) < 0.0) {
                // A blocked north neighbour has already been placed and gets nothing. Its corners,
                // north-west and north-east, are then skipped too, because they are only tested
                // inside this branch.
                if (!((TileCell) this.cells.get(north)).blocked) {
                    TileCell northCell = (TileCell) this.cells.get(north);
                    // The first candidate of a label goes into the current cell at the label's own
                    // position. Later branches add it only while ti is still null, so the current
                    // cell holds one entry per handed-over label.
                    ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                    TileCell tileCell = this.currentCell;
                    Candidate<TextLabel> candidate = new Candidate(ti, new Point2D(label.x, label.y));
                    if (tileCell.labels == null) {
                        tileCell.labels = new ArrayList();
                    }
                    tileCell.labels.add(candidate);
                    // In the north tile's coordinates this tile starts 256 pixels lower, so y
                    // grows by 256. The y = 5 label lands at y = 261, with its top at 249 inside
                    // the north tile's bottom edge.
                    Candidate<TextLabel> ncandidate = new Candidate(ti, new Point2D(label.x, label.y + ((double) 256)));
                    if (northCell.labels == null) {
                        northCell.labels = new ArrayList();
                    }
                    northCell.labels.add(ncandidate);
                    ti.tileKeys.add(north);
                    // Corner copies are made only for a label that crosses north as well as west
                    // or east. For the north-west tile, x also grows by 256.
                    if (label.x < 0.0 && !((TileCell) this.cells.get(northw)).blocked) {
                        TileCell northwCell = (TileCell) this.cells.get(northw);
                        Candidate<TextLabel> nwcandidate = new Candidate(ti, new Point2D(label.x + ((double) 256), label.y + ((double) 256)));
                        if (northwCell.labels == null) {
                            northwCell.labels = new ArrayList();
                        }
                        northwCell.labels.add(nwcandidate);
                        ti.tileKeys.add(northw);
                    }
                    // East crossing is tested on the right edge, x + width > 256. A label at x =
                    // 250 that is 20 wide ends at 270, so its north-east copy sits at x = -6 in
                    // that tile.
                    if (label.x + ((double) label.bounds.width()) > ((double) 256) && !((TileCell) this.cells.get(northe)).blocked) {
                        TileCell northeCell = (TileCell) this.cells.get(northe);
                        Candidate<TextLabel> necandidate = new Candidate(ti, new Point2D(label.x - ((double) 256), label.y + ((double) 256)));
                        if (northeCell.labels == null) {
                            northeCell.labels = new ArrayList();
                        }
                        northeCell.labels.add(necandidate);
                        ti.tileKeys.add(northe);
                    }
                }
            }
            // South crossing uses the baseline alone, y > 256, whereas the north test uses the
            // top. A label whose baseline is exactly 256 stays here.
            if (label.y > ((double) 256) && !((TileCell) this.cells.get(south)).blocked) {
                TileCell southCell = (TileCell) this.cells.get(south);
                // ti and the current-cell candidate are created only if the north branch did not
                // create them. A label crossing both north and south therefore still has one
                // shared TextLabel and one entry in this cell.
                if (ti == null) {
                    ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                    TileCell tileCell = this.currentCell;
                    Candidate<TextLabel> candidate = new Candidate(ti, new Point2D(label.x, label.y));
                    if (tileCell.labels == null) {
                        tileCell.labels = new ArrayList();
                    }
                    tileCell.labels.add(candidate);
                }
                // Subtracting 256 moves the label into the south tile's coordinates: y = 270 here
                // becomes 14 there.
                Candidate<TextLabel> scandidate = new Candidate(ti, new Point2D(label.x, label.y - ((double) 256)));
                if (southCell.labels == null) {
                    southCell.labels = new ArrayList();
                }
                southCell.labels.add(scandidate);
                ti.tileKeys.add(south);
                if (label.x < 0.0 && !((TileCell) this.cells.get(southw)).blocked) {
                    TileCell tileCell = (TileCell) this.cells.get(southw);
                    Candidate<TextLabel> swcandidate = new Candidate(ti, new Point2D(label.x + ((double) 256), label.y - ((double) 256)));
                    if (tileCell.labels == null) {
                        tileCell.labels = new ArrayList();
                    }
                    tileCell.labels.add(swcandidate);
                    ti.tileKeys.add(southw);
                }
                if (label.x + ((double) label.bounds.width()) > ((double) 256) && !((TileCell) this.cells.get(southe)).blocked) {
                    TileCell tileCell = (TileCell) this.cells.get(southe);
                    Candidate<TextLabel> secandidate = new Candidate(ti, new Point2D(label.x - ((double) 256), label.y - ((double) 256)));
                    if (tileCell.labels == null) {
                        tileCell.labels = new ArrayList();
                    }
                    tileCell.labels.add(secandidate);
                    ti.tileKeys.add(southe);
                }
            }
            // West and east are tested independently of north and south. A label crossing a corner
            // therefore reaches the side neighbour as well as the corner and the north or south
            // neighbour.
            if (label.x < 0.0 && !((TileCell) this.cells.get(west)).blocked) {
                TileCell westCell = (TileCell) this.cells.get(west);
                if (ti == null) {
                    ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                    TileCell tileCell = this.currentCell;
                    Candidate<TextLabel> candidate = new Candidate(ti, new Point2D(label.x, label.y));
                    if (tileCell.labels == null) {
                        tileCell.labels = new ArrayList();
                    }
                    tileCell.labels.add(candidate);
                }
                // Adding 256 places the label in the west tile's coordinates: x = -8 becomes 248.
                Candidate<TextLabel> wcandidate = new Candidate(ti, new Point2D(label.x + ((double) 256), label.y));
                if (westCell.labels == null) {
                    westCell.labels = new ArrayList();
                }
                westCell.labels.add(wcandidate);
                ti.tileKeys.add(west);
            }
            if (label.x + ((double) label.bounds.width()) > ((double) 256) && !((TileCell) this.cells.get(east)).blocked) {
                TileCell eastCell = (TileCell) this.cells.get(east);
                if (ti == null) {
                    ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                    TileCell tileCell = this.currentCell;
                    Candidate<TextLabel> candidate = new Candidate(ti, new Point2D(label.x, label.y));
                    if (tileCell.labels == null) {
                        tileCell.labels = new ArrayList();
                    }
                    tileCell.labels.add(candidate);
                }
                // Subtracting 256 places the label in the east tile's coordinates: x = 262 becomes
                // 6.
                Candidate<TextLabel> ecandidate = new Candidate(ti, new Point2D(label.x - ((double) 256), label.y));
                if (eastCell.labels == null) {
                    eastCell.labels = new ArrayList();
                }
                eastCell.labels.add(ecandidate);
                ti.tileKeys.add(east);
            }
            // Labels that stay inside the tile are still handed over when their attached feature crosses an edge.
            if (!(label.feature == null || ti != null)) {
                // This block is reached only when the label has a feature and no branch above
                // created ti, meaning the label crossed no edge into an unblocked neighbour. These
                // tests use the feature's top-left point and image size instead of the label box,
                // and touching an edge counts: y <= 0 and x <= 0 for north and west, and far edges
                // at >= 256 for west and south, with the corner tests using > 256. The copies are
                // still positioned from the label's own x and y.
                if (label.feature.point.y <= 0.0 && !((TileCell) this.cells.get(north)).blocked) {
                    TileCell northCell2 = (TileCell) this.cells.get(north);
                    ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                    TileCell fcell = this.currentCell;
                    Candidate<TextLabel> candidate2 = new Candidate(ti, new Point2D(label.x, label.y));
                    if (fcell.labels == null) {
                        fcell.labels = new ArrayList();
                    }
                    fcell.labels.add(candidate2);
                    candidate2 = new Candidate(ti, new Point2D(label.x, label.y + ((double) 256)));
                    if (northCell2.labels == null) {
                        northCell2.labels = new ArrayList();
                    }
                    northCell2.labels.add(candidate2);
                    ti.tileKeys.add(north);
                    if (label.feature.point.x < 0.0 && !((TileCell) this.cells.get(northw)).blocked) {
                        TileCell northwCell2 = (TileCell) this.cells.get(northw);
                        candidate2 = new Candidate(ti, new Point2D(label.x + ((double) 256), label.y + ((double) 256)));
                        if (northwCell2.labels == null) {
                            northwCell2.labels = new ArrayList();
                        }
                        northwCell2.labels.add(candidate2);
                        ti.tileKeys.add(northw);
                    }
                    // The corner tests here use feature.point.x and the image width, whereas the
                    // label branches above use the label's x and bounds width.
                    if (label.feature.point.x + ((double) label.feature.image.width()) > ((double) 256) && !((TileCell) this.cells.get(northe)).blocked) {
                        TileCell northeCell2 = (TileCell) this.cells.get(northe);
                        candidate2 = new Candidate(ti, new Point2D(label.x - ((double) 256), label.y + ((double) 256)));
                        if (northeCell2.labels == null) {
                            northeCell2.labels = new ArrayList();
                        }
                        northeCell2.labels.add(candidate2);
                        ti.tileKeys.add(northe);
                    }
                }
                // The feature's top-left y plus its image height gives its bottom. A feature whose
                // bottom is exactly 256 already counts as crossing south here.
                if (label.feature.point.y + ((double) label.feature.image.height()) >= ((double) 256) && !((TileCell) this.cells.get(south)).blocked) {
                    TileCell southCell2 = (TileCell) this.cells.get(south);
                    if (ti == null) {
                        ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                        TileCell fcell = this.currentCell;
                        Candidate<TextLabel> candidate2 = new Candidate(ti, new Point2D(label.x, label.y));
                        if (fcell.labels == null) {
                            fcell.labels = new ArrayList();
                        }
                        fcell.labels.add(candidate2);
                    }
                    Candidate<TextLabel> candidate2 = new Candidate(ti, new Point2D(label.x, label.y - ((double) 256)));
                    if (southCell2.labels == null) {
                        southCell2.labels = new ArrayList();
                    }
                    southCell2.labels.add(candidate2);
                    ti.tileKeys.add(south);
                    if (label.feature.point.x < 0.0 && !((TileCell) this.cells.get(southw)).blocked) {
                        TileCell fcell = (TileCell) this.cells.get(southw);
                        candidate2 = new Candidate(ti, new Point2D(label.x + ((double) 256), label.y - ((double) 256)));
                        if (fcell.labels == null) {
                            fcell.labels = new ArrayList();
                        }
                        fcell.labels.add(candidate2);
                        ti.tileKeys.add(southw);
                    }
                    if (label.feature.point.x + ((double) label.feature.image.width()) > ((double) 256) && !((TileCell) this.cells.get(southe)).blocked) {
                        TileCell fcell = (TileCell) this.cells.get(southe);
                        candidate2 = new Candidate(ti, new Point2D(label.x - ((double) 256), label.y - ((double) 256)));
                        if (fcell.labels == null) {
                            fcell.labels = new ArrayList();
                        }
                        fcell.labels.add(candidate2);
                        ti.tileKeys.add(southe);
                    }
                }
                if (label.feature.point.x <= 0.0 && !((TileCell) this.cells.get(west)).blocked) {
                    TileCell westCell2 = (TileCell) this.cells.get(west);
                    if (ti == null) {
                        ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                        TileCell tileCell = this.currentCell;
                        Candidate<TextLabel> candidate = new Candidate(ti, new Point2D(label.x, label.y));
                        if (tileCell.labels == null) {
                            tileCell.labels = new ArrayList();
                        }
                        tileCell.labels.add(candidate);
                    }
                    Candidate<TextLabel> wcandidate2 = new Candidate(ti, new Point2D(label.x + ((double) 256), label.y));
                    if (westCell2.labels == null) {
                        westCell2.labels = new ArrayList();
                    }
                    westCell2.labels.add(wcandidate2);
                    ti.tileKeys.add(west);
                }
                if (label.feature.point.x + ((double) label.feature.image.width()) >= ((double) 256) && !((TileCell) this.cells.get(east)).blocked) {
                    TileCell eastCell2 = (TileCell) this.cells.get(east);
                    if (ti == null) {
                        ti = new TextLabel(label.fill, label.stroke, label.name, label.bounds, this.currentKey);
                        TileCell tileCell = this.currentCell;
                        Candidate<TextLabel> candidate = new Candidate(ti, new Point2D(label.x, label.y));
                        if (tileCell.labels == null) {
                            tileCell.labels = new ArrayList();
                        }
                        tileCell.labels.add(candidate);
                    }
                    Candidate<TextLabel> ecandidate2 = new Candidate(ti, new Point2D(label.x - ((double) 256), label.y));
                    if (eastCell2.labels == null) {
                        eastCell2.labels = new ArrayList();
                    }
                    eastCell2.labels.add(ecandidate2);
                    ti.tileKeys.add(east);
                }
            }
        }
    }

    /**
     * Removes from lines each symbol item whose box intersects a line candidate stored in the
     * current cell. Candidate boxes are widened by 2 pixels on every side, so items that would
     * only touch the candidate are removed as well. currentCell.lines must be non-null, and
     * removeCoveredItems checks that before calling.
     */
    private void removeLineItemOverlaps(ArrayList lines) {
        int i = 0;
        while (i < this.currentCell.lines.size()) {
            int j;
            Candidate<Feature> feature = (Candidate) this.currentCell.lines.get(i);
            // Coordinates are truncated to int before the 2 pixel padding is applied. For example,
            // a candidate at (10, 20) with a 30 by 8 image gives the rectangle (8, 18) to (42,
            // 30).
            this.candidateRect = new Rect(((int) feature.point.x) - 2, ((int) feature.point.y) - 2, (((int) feature.point.x) + feature.payload.feature.width()) + 2, (((int) feature.point.y) + feature.payload.feature.height()) + 2);
            for (j = 0; j < lines.size(); j++) {
                SymbolItem line = (SymbolItem) lines.get(j);
                this.itemRect = new Rect((int) line.point.x, (int) line.point.y, ((int) line.point.x) + line.image.width(), ((int) line.point.y) + line.image.height());
                if (Rect.intersects(this.itemRect, this.candidateRect)) {
                    // After the removal, j-- keeps the index on the element that shifted into slot
                    // j. Without it, the item following each removed one would be skipped.
                    lines.remove(j);
                    j--;
                }
            }
            i++;
        }
    }

    /**
     * Removes from the given list each LabelItem whose box intersects a label candidate of the
     * current cell. Both boxes run from the top, y - height, down to the baseline y, with no
     * padding. It is called only with milestones, after removeCoveredItems has checked that
     * currentCell.labels is non-null.
     */
    private void removeLabelOverlaps(ArrayList labels) {
        int i = 0;
        while (i < this.currentCell.labels.size()) {
            int j;
            this.candidate = (Candidate) this.currentCell.labels.get(i);
            // Rect.intersects needs a positive overlap, so a candidate and an item that only share
            // an edge are both kept.
            this.candidateRect = new Rect((int) this.candidate.point.x, (int) (this.candidate.point.y - this.candidate.payload.bounds.height()), (int) (this.candidate.point.x + this.candidate.payload.bounds.width()), (int) this.candidate.point.y);
            for (j = 0; j < labels.size(); j++) {
                LabelItem item = (LabelItem) labels.get(j);
                this.itemRect = new Rect((int) item.x, ((int) item.y) - item.bounds.height(), ((int) item.x) + item.bounds.width(), (int) item.y);
                if (Rect.intersects(this.itemRect, this.candidateRect)) {
                    labels.remove(j);
                    j--;
                }
            }
            i++;
        }
    }

    /**
     * Removes from labels each LabelItem whose box intersects a line candidate of the current
     * cell. Line boxes start at the point as their top-left corner, while label boxes end at the
     * baseline. currentCell.lines must be non-null, and removeCoveredItems checks this before
     * calling.
     */
    private void removeLineOverlaps(ArrayList labels) {
        Iterator li = this.currentCell.lines.iterator();
        while (li.hasNext()) {
            Candidate<Feature> line = (Candidate) li.next();
            this.candidateRect = new Rect((int) line.point.x, (int) line.point.y, ((int) line.point.x) + line.payload.feature.width(), ((int) line.point.y) + line.payload.feature.height());
            int i = 0;
            while (i < labels.size()) {
                LabelItem item = (LabelItem) labels.get(i);
                this.itemRect = new Rect((int) item.x, (int) (item.y - ((double) item.bounds.height())), (int) (item.x + ((double) item.bounds.width())), (int) item.y);
                if (Rect.intersects(this.itemRect, this.candidateRect)) {
                    // i-- cancels the i++ below, so the next item, now at index i, is not skipped.
                    labels.remove(i);
                    i--;
                }
                i++;
            }
        }
    }

    /**
     * Records the current tile as placed and exchanges edge-crossing items with its neighbours.
     * labels and milestones hold LabelItems, and lines holds SymbolItems. Candidates for
     * neighbours are built first. Afterwards every candidate in the current cell is appended to
     * labels and lines, so the caller's lists grow.
     */
    final void placeItems(List labels, ArrayList lines, ArrayList milestones) {
        // Blocking comes first. From here on no other tile hands candidates to this cell, and the
        // filter methods of neighbouring tiles drop their items that reach over into it.
        this.currentCell.blocked = true;
        // With all three lists empty, no neighbour cells are created and nothing is handed on, but
        // stored candidates are still appended below.
        if (!labels.isEmpty() || !lines.isEmpty() || !milestones.isEmpty()) {
            TileCoordinate west = new TileCoordinate(this.currentKey.x - 1, this.currentKey.y, this.currentKey.zoomLevel);
            TileCoordinate east = new TileCoordinate(this.currentKey.x + 1, this.currentKey.y, this.currentKey.zoomLevel);
            TileCoordinate north = new TileCoordinate(this.currentKey.x, this.currentKey.y - 1, this.currentKey.zoomLevel);
            TileCoordinate south = new TileCoordinate(this.currentKey.x, this.currentKey.y + 1, this.currentKey.zoomLevel);
            TileCoordinate northw = new TileCoordinate(this.currentKey.x - 1, this.currentKey.y - 1, this.currentKey.zoomLevel);
            TileCoordinate southw = new TileCoordinate(this.currentKey.x - 1, this.currentKey.y + 1, this.currentKey.zoomLevel);
            TileCoordinate northe = new TileCoordinate(this.currentKey.x + 1, this.currentKey.y - 1, this.currentKey.zoomLevel);
            TileCoordinate southe = new TileCoordinate(this.currentKey.x + 1, this.currentKey.y + 1, this.currentKey.zoomLevel);
            // All eight neighbours must exist before the candidate code runs, because it reads
            // blocked from cells.get without a null check.
            if (this.cells.get(north) == null) {
                this.cells.put(north, new TileCell());
            }
            if (this.cells.get(south) == null) {
                this.cells.put(south, new TileCell());
            }
            if (this.cells.get(west) == null) {
                this.cells.put(west, new TileCell());
            }
            if (this.cells.get(east) == null) {
                this.cells.put(east, new TileCell());
            }
            if (this.cells.get(southw) == null) {
                this.cells.put(southw, new TileCell());
            }
            if (this.cells.get(northe) == null) {
                this.cells.put(northe, new TileCell());
            }
            if (this.cells.get(northw) == null) {
                this.cells.put(northw, new TileCell());
            }
            if (this.cells.get(southe) == null) {
                this.cells.put(southe, new TileCell());
            }
            // Milestones are handed over the same way as labels and go into the same per-cell
            // label list. On a neighbour tile they therefore come back through its labels list,
            // not its milestones list.
            addLabelCandidates(labels);
            addLabelCandidates(milestones);
            // Line items use their point as the top-left corner. They cross north when y
            // < 0 and south when y + height > 256. The same offsets of plus or minus 256 as for
            // labels move them into a neighbour's coordinates.
            for (SymbolItem line : (ArrayList<SymbolItem>) lines) {
                Feature feature = null;
                // A line item's point is its top-left corner, so it crosses north as soon as y <
                // 0, unlike a label, whose top is y - height.
                if (line.point.y < 0.0 && !((TileCell) this.cells.get(north)).blocked) {
                    TileCell northCell = (TileCell) this.cells.get(north);
                    feature = new Feature(line.image, this.currentKey);
                    TileCell tileCell = this.currentCell;
                    Candidate<Feature> candidate = new Candidate(feature, new Point2D(line.point.x, line.point.y));
                    if (tileCell.lines == null) {
                        tileCell.lines = new ArrayList();
                    }
                    tileCell.lines.add(candidate);
                    // This is the same y + 256 shift used for labels: a symbol at y = -4 appears
                    // at y = 252 in the north tile.
                    Candidate<Feature> ncandidate = new Candidate(feature, new Point2D(line.point.x, line.point.y + ((double) 256)));
                    if (northCell.lines == null) {
                        northCell.lines = new ArrayList();
                    }
                    northCell.lines.add(ncandidate);
                    feature.tileKeys.add(north);
                    if (line.point.x < 0.0 && !((TileCell) this.cells.get(northw)).blocked) {
                        TileCell northwCell = (TileCell) this.cells.get(northw);
                        Candidate<Feature> nwcandidate = new Candidate(feature, new Point2D(line.point.x + ((double) 256), line.point.y + ((double) 256)));
                        if (northwCell.lines == null) {
                            northwCell.lines = new ArrayList();
                        }
                        northwCell.lines.add(nwcandidate);
                        feature.tileKeys.add(northw);
                    }
                    if (line.point.x + ((double) line.image.width()) > ((double) 256) && !((TileCell) this.cells.get(northe)).blocked) {
                        TileCell northeCell = (TileCell) this.cells.get(northe);
                        Candidate<Feature> necandidate = new Candidate(feature, new Point2D(line.point.x - ((double) 256), line.point.y + ((double) 256)));
                        if (northeCell.lines == null) {
                            northeCell.lines = new ArrayList();
                        }
                        northeCell.lines.add(necandidate);
                        feature.tileKeys.add(northe);
                    }
                }
                if (line.point.y + ((double) line.image.height()) > ((double) 256) && !((TileCell) this.cells.get(south)).blocked) {
                    TileCell southCell = (TileCell) this.cells.get(south);
                    if (feature == null) {
                        feature = new Feature(line.image, this.currentKey);
                        TileCell tileCell = this.currentCell;
                        Candidate<Feature> candidate = new Candidate(feature, new Point2D(line.point.x, line.point.y));
                        if (tileCell.lines == null) {
                            tileCell.lines = new ArrayList();
                        }
                        tileCell.lines.add(candidate);
                    }
                    Candidate<Feature> scandidate = new Candidate(feature, new Point2D(line.point.x, line.point.y - ((double) 256)));
                    if (southCell.lines == null) {
                        southCell.lines = new ArrayList();
                    }
                    southCell.lines.add(scandidate);
                    feature.tileKeys.add(south);
                    if (line.point.x < 0.0 && !((TileCell) this.cells.get(southw)).blocked) {
                        TileCell tileCell = (TileCell) this.cells.get(southw);
                        // Adding -256 is the same shift as the subtraction of 256 used for the
                        // other south copies.
                        Candidate<Feature> swcandidate = new Candidate(feature, new Point2D(line.point.x + ((double) 256), line.point.y + ((double) -256)));
                        if (tileCell.lines == null) {
                            tileCell.lines = new ArrayList();
                        }
                        tileCell.lines.add(swcandidate);
                        feature.tileKeys.add(southw);
                    }
                    if (line.point.x + ((double) line.image.width()) > ((double) 256) && !((TileCell) this.cells.get(southe)).blocked) {
                        TileCell tileCell = (TileCell) this.cells.get(southe);
                        Candidate<Feature> secandidate = new Candidate(feature, new Point2D(line.point.x - ((double) 256), line.point.y - ((double) 256)));
                        if (tileCell.lines == null) {
                            tileCell.lines = new ArrayList();
                        }
                        tileCell.lines.add(secandidate);
                        feature.tileKeys.add(southe);
                    }
                }
                // Side copies are made independently of the north and south ones and share the
                // same Feature object.
                if (line.point.x < 0.0 && !((TileCell) this.cells.get(west)).blocked) {
                    TileCell westCell = (TileCell) this.cells.get(west);
                    if (feature == null) {
                        feature = new Feature(line.image, this.currentKey);
                        TileCell tileCell = this.currentCell;
                        Candidate<Feature> candidate = new Candidate(feature, new Point2D(line.point.x, line.point.y));
                        if (tileCell.lines == null) {
                            tileCell.lines = new ArrayList();
                        }
                        tileCell.lines.add(candidate);
                    }
                    Candidate<Feature> wcandidate = new Candidate(feature, new Point2D(line.point.x + ((double) 256), line.point.y));
                    if (westCell.lines == null) {
                        westCell.lines = new ArrayList();
                    }
                    westCell.lines.add(wcandidate);
                    feature.tileKeys.add(west);
                }
                if (line.point.x + ((double) line.image.width()) > ((double) 256) && !((TileCell) this.cells.get(east)).blocked) {
                    TileCell eastCell = (TileCell) this.cells.get(east);
                    if (feature == null) {
                        feature = new Feature(line.image, this.currentKey);
                        TileCell tileCell = this.currentCell;
                        Candidate<Feature> candidate = new Candidate(feature, new Point2D(line.point.x, line.point.y));
                        if (tileCell.lines == null) {
                            tileCell.lines = new ArrayList();
                        }
                        tileCell.lines.add(candidate);
                    }
                    Candidate<Feature> ecandidate = new Candidate(feature, new Point2D(line.point.x - ((double) 256), line.point.y));
                    if (eastCell.lines == null) {
                        eastCell.lines = new ArrayList();
                    }
                    eastCell.lines.add(ecandidate);
                    feature.tileKeys.add(east);
                }
            }
        }
        // Items handed over by neighbouring tiles are drawn on this tile as well.
        if (this.currentCell.labels != null) {
            // Each stored candidate becomes a new item at its stored point, which is already
            // expressed in this tile's coordinates.
            for (int i = 0; i < this.currentCell.labels.size(); i++) {
                this.candidate = (Candidate) this.currentCell.labels.get(i);
                // The constructor with a stroke paint is used only when the stored label has one.
                // Otherwise the fill-only constructor is used.
                if (this.candidate.payload.stroke != null) {
                    labels.add(new LabelItem(this.candidate.payload.name, this.candidate.point.x, this.candidate.point.y, this.candidate.payload.fill, this.candidate.payload.stroke));
                } else {
                    labels.add(new LabelItem(this.candidate.payload.name, this.candidate.point.x, this.candidate.point.y, this.candidate.payload.fill));
                }
            }
        }
        // Line candidates become SymbolItems built from the stored image and the stored Point2D.
        if (this.currentCell.lines != null) {
            Iterator li = this.currentCell.lines.iterator();
            while (li.hasNext()) {
                Candidate<Feature> line2 = (Candidate) li.next();
                lines.add(new SymbolItem(line2.payload.feature, line2.point));
            }
        }
    }

    /**
     * Makes key's tile the current one, creating an empty cell when none is stored. It must be
     * called before any other method, since they all read currentKey or currentCell.
     */
    final void selectCell(TileCoordinate key) {
        // A new TileCoordinate is built from key's fields, so the current key is a separate object
        // from the caller's.
        this.currentKey = new TileCoordinate(key.x, key.y, key.zoomLevel);
        this.currentCell = (TileCell) this.cells.get(this.currentKey);
        // The put followed by get leaves currentCell pointing at the instance actually stored in
        // the table.
        if (this.currentCell == null) {
            this.cells.put(this.currentKey, new TileCell());
            this.currentCell = (TileCell) this.cells.get(this.currentKey);
        }
    }

    // Drops labels that reach into a neighbouring tile that has already been placed.
    final void dropBlockedItems(ArrayList labels) {
        int i;
        LabelItem label;
        // Only the four direct neighbours are looked up; the diagonal neighbours are not consulted
        // here.
        TileCoordinate west = new TileCoordinate(this.currentKey.x - 1, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate east = new TileCoordinate(this.currentKey.x + 1, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate north = new TileCoordinate(this.currentKey.x, this.currentKey.y - 1, this.currentKey.zoomLevel);
        TileCoordinate south = new TileCoordinate(this.currentKey.x, this.currentKey.y + 1, this.currentKey.zoomLevel);
        // A neighbour with no cell has never been placed and counts as not blocked.
        this.scratchCell = (TileCell) this.cells.get(west);
        boolean wb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(east);
        boolean eb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(north);
        boolean nb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(south);
        boolean sb = this.scratchCell == null ? false : this.scratchCell.blocked;
        i = 0;
        while (i < labels.size()) {
            label = (LabelItem) labels.get(i);
            // The edge tests match those of addLabelCandidates: top above 0 for north, baseline
            // past 256 for south, x below 0 for west and right edge past 256 for east. Each label
            // is removed at most once, tested in that order. For example, with north blocked, a
            // label at y = 8 with a 10 pixel bound has its top at -2 and is dropped.
            if (nb && label.y - ((double) label.bounds.height()) < 0.0) {
                labels.remove(i);
                i--;
            } else if (sb && label.y > ((double) 256)) {
                labels.remove(i);
                i--;
            } else if (wb && label.x < 0.0) {
                labels.remove(i);
                i--;
            } else if (eb && label.x + ((double) label.bounds.width()) > ((double) 256)) {
                labels.remove(i);
                i--;
            }
            i++;
        }
    }

    // Removes items of this tile that duplicate or overlap the ones handed over by neighbouring tiles.
    final void removeCoveredItems(List labels, ArrayList milestones, ArrayList lines) {
        // Every step here works against candidates stored in the current cell. With no label
        // candidates, the label steps, including the milestone check, are skipped.
        if (this.currentCell.labels != null && this.currentCell.labels.size() != 0) {
            int i = 0;
            while (i < this.currentCell.labels.size()) {
                int j;
                for (j = 0; j < labels.size(); j++) {
                    // A label matches a candidate when name, fill and stroke are all equal.
                    // Objects.equals lets two null strokes match, while name and fill are compared
                    // with equals called on this tile's label.
                    if (((LabelItem) labels.get(j)).name.equals(((TextLabel) ((Candidate) this.currentCell.labels.get(i)).payload).name) && ((LabelItem) labels.get(j)).fill.equals(((TextLabel) ((Candidate) this.currentCell.labels.get(i)).payload).fill) && Objects.equals(((LabelItem) labels.get(j)).stroke, ((TextLabel) ((Candidate) this.currentCell.labels.get(i)).payload).stroke)) {
                        labels.remove(j);
                        // On a match, i-- and break restart the scan for the same candidate. Every
                        // matching label in the list is removed before moving on, not just the
                        // first, and the loop advances only after a full scan finds no match.
                        i--;
                        break;
                    }
                }
                i++;
            }
            // In the second pass, any line item overlapping a candidate's label box is removed.
            // The label box is built from its baseline and the line item box from its top-left
            // corner, without padding.
            i = 0;
            while (i < this.currentCell.labels.size()) {
                int j;
                this.candidate = (Candidate) this.currentCell.labels.get(i);
                this.candidateRect = new Rect((int) this.candidate.point.x, (int) (this.candidate.point.y - this.candidate.payload.bounds.height()), (int) (this.candidate.point.x + this.candidate.payload.bounds.width()), (int) this.candidate.point.y);
                for (j = 0; j < lines.size(); j++) {
                    this.lineItem = (SymbolItem) lines.get(j);
                    this.itemRect = new Rect((int) this.lineItem.point.x, (int) this.lineItem.point.y, ((int) this.lineItem.point.x) + this.lineItem.image.width(), ((int) this.lineItem.point.y) + this.lineItem.image.height());
                    if (Rect.intersects(this.itemRect, this.candidateRect)) {
                        lines.remove(j);
                        j--;
                    }
                }
                i++;
            }
            // Milestones are tested against the same label candidates by overlap only, not by
            // name.
            removeLabelOverlaps(milestones);
        }
        // Line candidates remove overlapping line items, with a 2 pixel margin, and overlapping
        // milestones. The main labels list is not tested against them.
        if (this.currentCell.lines != null && this.currentCell.lines.size() != 0) {
            removeLineItemOverlaps(lines);
            removeLineOverlaps(milestones);
        }
    }

    /**
     * Empties entries of slots by setting them to null when a box reaches over an edge into a
     * blocked neighbour or overlaps a candidate stored in the current cell. Like labels, boxes use
     * y as their bottom, so a box spans y - height to y. Null entries are skipped throughout, so a
     * partly emptied array can be passed in.
     */
    final void clearBlockedSlots(SlotLayout.Box[] slots) {
        int i;
        TileCoordinate west = new TileCoordinate(this.currentKey.x - 1, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate east = new TileCoordinate(this.currentKey.x + 1, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate north = new TileCoordinate(this.currentKey.x, this.currentKey.y - 1, this.currentKey.zoomLevel);
        TileCoordinate south = new TileCoordinate(this.currentKey.x, this.currentKey.y + 1, this.currentKey.zoomLevel);
        this.scratchCell = (TileCell) this.cells.get(west);
        boolean wb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(east);
        boolean eb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(north);
        boolean nb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(south);
        boolean sb = this.scratchCell == null ? false : this.scratchCell.blocked;
        // Here south counts a box whose bottom is exactly 256, y >= 256, whereas dropBlockedItems
        // needs y > 256.
        for (i = 0; i < slots.length; i++) {
            SlotLayout.Box box2 = slots[i];
            if (box2 == null) {
                continue;
            } else if (nb && box2.y - box2.height < 0.0) {
                slots[i] = null;
            } else if (sb && box2.y >= ((double) 256)) {
                slots[i] = null;
            } else if (wb && box2.x < 0.0) {
                slots[i] = null;
            } else if (eb && box2.x + ((double) box2.width) > ((double) 256)) {
                slots[i] = null;
            }
        }
        if (this.currentCell != null) {
            int j;
            Iterator li;
            if (this.currentCell.labels != null) {
                for (i = 0; i < this.currentCell.labels.size(); i++) {
                    this.candidate = (Candidate) this.currentCell.labels.get(i);
                    // Label candidates get a 2 pixel margin on every side here. A candidate at x =
                    // 100, y = 50 with a 40 by 12 bound covers (98, 36) to (142, 52).
                    this.candidateRect = new Rect(((int) this.candidate.point.x) - 2, ((int) (this.candidate.point.y - this.candidate.payload.bounds.height())) - 2, (int) ((this.candidate.point.x + this.candidate.payload.bounds.width()) + 2.0d), (int) (this.candidate.point.y + 2.0d));
                    for (j = 0; j < slots.length; j++) {
                        if (slots[j] != null) {
                            this.itemRect = new Rect((int) slots[j].x, (int) (slots[j].y - slots[j].height), (int) (slots[j].x + slots[j].width), (int) slots[j].y);
                            if (Rect.intersects(this.itemRect, this.candidateRect)) {
                                slots[j] = null;
                            }
                        }
                    }
                }
            }
            if (this.currentCell.lines != null) {
                li = this.currentCell.lines.iterator();
                while (li.hasNext()) {
                    Candidate<Feature> line = (Candidate) li.next();
                    // Line candidate boxes get no margin here, unlike in removeLineItemOverlaps.
                    this.candidateRect = new Rect((int) line.point.x, (int) line.point.y, (int) (line.point.x + line.payload.feature.width()), (int) (line.point.y + line.payload.feature.height()));
                    j = 0;
                    while (j < slots.length) {
                        if (slots[j] != null) {
                            this.itemRect = new Rect((int) slots[j].x, (int) (slots[j].y - slots[j].height), (int) (slots[j].x + slots[j].width), (int) slots[j].y);
                            if (Rect.intersects(this.itemRect, this.candidateRect)) {
                                slots[j] = null;
                            }
                        }
                        j++;
                    }
                }
            }
        }
    }

    // Drops line items that reach into a neighbouring tile that has already been placed.
    final void dropBlockedLineItems(ArrayList lines) {
        int i;
        SymbolItem line;
        // The neighbour rule is the same as in dropBlockedItems, but a line item's point is its
        // top-left corner. North is therefore crossed at y < 0, and south when y + height > 256.
        TileCoordinate west = new TileCoordinate(this.currentKey.x - 1, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate east = new TileCoordinate(this.currentKey.x + 1, this.currentKey.y, this.currentKey.zoomLevel);
        TileCoordinate north = new TileCoordinate(this.currentKey.x, this.currentKey.y - 1, this.currentKey.zoomLevel);
        TileCoordinate south = new TileCoordinate(this.currentKey.x, this.currentKey.y + 1, this.currentKey.zoomLevel);
        this.scratchCell = (TileCell) this.cells.get(west);
        boolean wb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(east);
        boolean eb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(north);
        boolean nb = this.scratchCell == null ? false : this.scratchCell.blocked;
        this.scratchCell = (TileCell) this.cells.get(south);
        boolean sb = this.scratchCell == null ? false : this.scratchCell.blocked;
        i = 0;
        while (i < lines.size()) {
            line = (SymbolItem) lines.get(i);
            // For example, with west blocked, an item at x = -3 is dropped whatever its width.
            if (nb && line.point.y < 0.0) {
                lines.remove(i);
                i--;
            } else if (sb && line.point.y + ((double) line.image.height()) > ((double) 256)) {
                lines.remove(i);
                i--;
            } else if (wb && line.point.x < 0.0) {
                lines.remove(i);
                i--;
            } else if (eb && line.point.x + ((double) line.image.width()) > ((double) 256)) {
                lines.remove(i);
                i--;
            }
            i++;
        }
    }

    /**
     * A label as handed between tiles. The name together with the fill and stroke paints
     * identifies it in removeCoveredItems. The first entry of tileKeys is the tile that made it.
     */
    static final class TextLabel {
        final Vertex fill;
        /**
         * stroke may be null. placeItems then rebuilds the label with the fill-only LabelItem
         * constructor.
         */
        final Vertex stroke;
        final String name;
        final LinkedList tileKeys = new LinkedList();
        /**
         * Only the size of bounds is read, to build the candidate's overlap box; its position
         * plays no part.
         */
        final Rect bounds;

        TextLabel(Vertex fill, Vertex stroke, String name, Rect bounds, TileCoordinate key) {
            this.fill = fill;
            this.stroke = stroke;
            this.name = name;
            this.tileKeys.add(key);
            this.bounds = bounds;
        }
    }

    /**
     * Image of a line item, shared by all its candidates. tileKeys starts with the tile that made
     * it and gains each neighbour it is handed to.
     */
    static final class Feature {
        /**
         * Its width() and height() give the size of every overlap box built for the candidate.
         */
        final StyleSheet feature;
        final LinkedList tileKeys = new LinkedList();

        Feature(StyleSheet element, TileCoordinate key) {
            this.feature = element;
            this.tileKeys.add(key);
        }
    }

    /**
     * Per-tile state: the candidates handed to or made in this tile, and whether the tile has been
     * placed. Both lists stay null until the first candidate arrives, so adds create them on
     * demand and readers test for null.
     */
    static final class TileCell {
        ArrayList labels = null;
        ArrayList lines = null;
        /**
         * Set only by placeItems. Once it is true, no tile hands this cell further candidates, and
         * neighbours drop their items that cross into it.
         */
        boolean blocked = false;

        TileCell() {
        }
    }

    /**
     * Pairs a shared payload with a position in the coordinates of the cell whose list holds it.
     * Copies of one item in different cells share the payload but hold points shifted by multiples
     * of 256.
     */
    static final class Candidate<Type> {
        final Type payload;
        final Point2D point;

        Candidate(Type value, Point2D point) {
            this.payload = value;
            this.point = point;
        }
    }
}
