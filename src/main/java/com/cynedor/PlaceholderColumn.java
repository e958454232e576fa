package com.cynedor;

/**
* Column specification without width or format.
*/
class PlaceholderColumn extends ColumnSpec {

  /** defines the owning context */
  private final Workspace owner;

  /**
  * Instantiates a table column specification.
  *
  * @param owner the owning object.
  * @param name the resource name of the column
  */
  public PlaceholderColumn(Workspace owner, String name, int width) {
    super(name, width, false, false);
    this.owner = owner;
  }

  public void apply(String line, String value) {
    // always empty
  }

  public int getWidth() {
    return 0;
  }

  public String getFormat() {
    return null;
  }

}
