/*
 * A value object that places one flat list position inside a sectioned list, giving its section,
 * its row within that section, and the counts needed to tell headers and last rows apart. Header
 * entries carry a row of -1 and zero rows.
 */
package me.zensanex.activity.views.sectionlistview.model;

public class IndexPath {
  /**
   * Row marker for a section header, which the three-argument constructor fills in.
   */
  private static final int HEADER = -1;

  int row;
  int section;
  int position;
  int rowsCount;
  int sectionsCount;

  public IndexPath(int position, int section, int sectionsCount) {
    this(position, section, HEADER, sectionsCount, 0);
  }

  public IndexPath(int position, int section, int row, int sectionsCount,
      int rowsCount) {
    this.position = position;
    this.section = section;
    this.row = row;
    this.sectionsCount = sectionsCount;
    this.rowsCount = rowsCount;
  }

  public int getRow() {
    return row;
  }

  public int getSection() {
    return section;
  }

  public int getPosition() {
    return position;
  }

  public int getRowsCount() {
    return rowsCount;
  }

  public int getSectionsCount() {
    return sectionsCount;
  }

  public boolean isHeaderSection() {
    return row == HEADER;
  }

  public boolean isLastRow() {
    // With rowsCount 3, row 2 is the last row; a header has row -1 and rowsCount 0, so it also
    // answers true.
    return row == rowsCount - 1;
  }

  @Override public String toString() {
    return "IndexPath{" +
        "row=" + row +
        ", section=" + section +
        ", position=" + position +
        ", rowsCount=" + rowsCount +
        ", sectionsCount=" + sectionsCount +
        '}';
  }
}
