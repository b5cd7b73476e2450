/*
 * Extends JTable into a themed table that highlights the row under the pointer, finds rows as the
 * user types, and saves column widths, order and hidden columns in client settings keyed by the
 * component name. setModel is the central step. It installs a sorter for a SortableTableModel,
 * assigns header renderers and Integer identifiers, then restores saved widths, order, hidden
 * columns and the saved sort column. setKeepWidth, setKeepOrder, setHasHiddenColumns and the
 * component name are read inside setModel, so they must be set before it is called. The mouse and
 * key handlers share selectionIntervals and hoveredRow to keep rows the user picked apart from the
 * passing hover row.
 */
package com.evralio.ui.components.table;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.directories.internal.UserStatusRenderer;

import evralio.vsl.backend.Controller;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The table registers itself as its own key, mouse and mouse-motion listener in the constructor,
 * so these handlers run alongside JTable's built-in selection handling.
 */
public class CustomTable extends JTable implements KeyListener,MouseMotionListener, MouseListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created only when a SortableTableModel is set; while it is null the sort getters return
	 * defaults and setSortedIndex does nothing.
	 */
	private CustomTableSorter _sorter = null;
	private boolean isKeepWidth = false;
	private boolean keepOrder = false;
	private boolean hasHiddenColumns = false;
	/**
	 * Type-ahead prefix; it is cleared by resetTimer 1.5 seconds after the last keystroke, on
	 * Enter or Escape, or when a search finds nothing.
	 */
	private String findText="";

	public static final int ICON_SIZE=16;
	
	public CustomTable()
	{
		super();
		setOpaque(false);
		// Auto-resize is off so preferred widths restored from settings stay as saved instead of
		// being spread across the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setPreferredSize(new Dimension(getTableHeader().getPreferredSize().width,35));
		
		this.setShowGrid(false);
		this.setShowHorizontalLines(false);
		this.setShowVerticalLines(false);
		
		this.setIntercellSpacing(new Dimension(0,0));
		setRowHeight(33);

		addKeyListener(this);
		// resetTimer is a field initializer, so it already exists here; without repeats it clears
		// findText once per burst of typing.
		resetTimer.setRepeats(false);

		addMouseMotionListener(this);

		setSelectionBackground(ThemeColors.getInstance().getThemeColor("DataGridRowSelectedBackground"));
		setSelectionForeground(ThemeColors.getInstance().getThemeColor("DataGridRowSelectedForeground"));
		setBackground(ThemeColors.getInstance().getThemeColor("DataGridRowBackground"));
		setForeground(ThemeColors.getInstance().getThemeColor("DataGridRowForeground"));
		
		this.setCursor(ThemeTools.getHandCursor());
		this.getTableHeader().setCursor(ThemeTools.getHandCursor());
		
		setTransferHandler(new CustomDNDHandle());
		setDragEnabled(true);
		
		
		addMouseListener(this);
		
		selectionIntervals = new Vector<Point>();
	}

	/**
	 * When true, moving the pointer over or out of the table never changes the selection.
	 */
	boolean staticSelection = false;
	
	public CustomTable(boolean staticSelection)
	{
		this();
		this.staticSelection=staticSelection;
	}

	/**
	 * Collapses the column to zero width but keeps it in the column model; JTable.getColumn throws
	 * IllegalArgumentException for an unknown identifier, and that is swallowed.
	 */
	public void hideUnnededColumn(String colName)
	{
		try{
			TableColumn idClmn = getColumn(colName);

			idClmn.setMaxWidth(0);
			idClmn.setMinWidth(0);
			idClmn.setPreferredWidth(0);
			idClmn.setResizable(false);
		} catch (Exception e){
			// Skip error
		}
	}
	
	/**
	 * Purpose: remove column by its identifier, as table has a reference to original column. 
	 * @param columnId
	 */
	protected void removeColumn(String columnId){
		// Identifiers are compared as Integers, so columnId must be the decimal text of one; for
		// example "3" removes the view column whose identifier is 3.
		if (columnId==null || columnId.length()<=0) return;
		
		int cid = Application.parseInt(columnId);
		for (int i=0;i<getColumnCount();i++){
			if (((Integer)getTableHeader().getColumnModel().getColumn(i).getIdentifier())==cid){
				System.out.println("Remove column: "+cid+" pos:"+i);
				this.removeColumn(this.getColumnModel().getColumn(i));
			}
		}
	}
	
	/**
	 * Returns the identifier of view column c, or -1 when c is out of range.
	 */
	public int getColumnIdentifier(int c){
		if (c>-1 && c<getColumnCount()) return (Integer)getTableHeader().getColumnModel().getColumn(c).getIdentifier(); 
		return -1;
	}

	/**
	 * Inverse of getColumnIdentifier: the first view index whose identifier matches, or -1.
	 */
	public int getColumnIndex(int identifier){
		for (int i=0;i<getColumnCount();i++){
			if (((Integer)getTableHeader().getColumnModel().getColumn(i).getIdentifier())==identifier){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Purpose: hides or shows a column by its id (from TableModel definition) 
	 * @param columnId
	 */
	public void setHideColumn(int columnId, boolean hide){
		// Hiding removes the view column; showing appends a new TableColumn at the end of the
		// view, with identifier and model index both equal to columnId.
		System.out.println("setHideColumn("+columnId+","+hide+"): "+getName());
		
		if (getModel() instanceof CustomTableModel) {
			CustomTableModel custModel = (CustomTableModel)getModel();
			custModel.setHideColumn(columnId, hide);
				
			if (hide) removeColumn(""+columnId); else {
				TableColumn c = new TableColumn();
				c.setHeaderRenderer(new CustomTableHeaderRenderer());
				c.setIdentifier(columnId);
				c.setModelIndex(columnId);
				c.setHeaderValue(((CustomTableModel)this.getModel()).getColumnNameByIdentifier(columnId));
				addColumn(c);
			}
			
			((CustomTableModel)this.getModel()).fireTableStructureChanged();
		}
		// Saving the order also records hidden state, because a hidden column's model index is
		// simply missing from the saved list.
		saveColumnOrder();
	}

	private void setCustomTableHeaderRenderer(int index)
	{
		if (index>-1 && index<getTableHeader().getColumnModel().getColumnCount())
		{
			// The header renderer must be a CustomTableHeaderRenderer, as set by setCustomHeader.
			// Columns new from the model have none yet and get one here.
			CustomTableHeaderRenderer render = (CustomTableHeaderRenderer)getTableHeader().getColumnModel().getColumn(index).getHeaderRenderer();
			if (render==null) getTableHeader().getColumnModel().getColumn(index).setHeaderRenderer(render = new CustomTableHeaderRenderer());
			if (dataModel instanceof IconHeaderTableModel){
				IconHeaderTableModel headerModel = (IconHeaderTableModel)dataModel;
				if (headerModel.getIcon(index)!=null) render.setIcon(headerModel.getIcon(index));
			}
			
			// Sort arrows are allowed only when the model is sortable.
			if (dataModel instanceof SortableTableModel) render.setAllowSort(true); else if (render!=null) render.setAllowSort(false);
		}
	}

	@Override
	public void setModel(TableModel dataModel) {
		// JTable's constructor calls setModel before it creates the header, so the header steps
		// below are skipped on that first call.
		super.setModel(dataModel);
		
		if (dataModel instanceof SortableTableModel)
		{
			_sorter = new CustomTableSorter(this,(SortableTableModel)dataModel);
			// Clicks on the header reach the sorter through this listener.
			this.getTableHeader().addMouseListener(_sorter);
		}
		
		if (getTableHeader()!=null)
		{
			for (int i = 0; i < getTableHeader().getColumnModel().getColumnCount(); i++)
				setCustomTableHeaderRenderer(i);

			// Important. must set identifier (to make columns move/resize) 
			for (int i=0;i<getTableHeader().getColumnModel().getColumnCount();i++){
				// Identifiers reset to the view positions 0..n-1; the order-restore step below may
				// overwrite them.
				getTableHeader().getColumnModel().getColumn(i).setIdentifier(new Integer(i));
			}			
		}

		if (isKeepWidth)
		{
			System.out.println("KEEP WIDTH: "+getName());
			Vector<String> vct = Application.getInstance().getClientSettings().getVector("WIDTH"+getName());
			// Saved widths apply only when their count equals the current column count, for
			// example five values for five columns.
			if (vct.size()==getColumnCount())
			{
				for (int i=0; i<getColumnCount(); i++)
				{
					getTableHeader().getColumnModel().getColumn(i).setPreferredWidth(Application.parseInt(vct.get(i)));
				}
			}
		}

		if (keepOrder) {
			System.out.println("KEEP ORDER: "+getName());
			Vector<String> vctOrder = Application.getInstance().getClientSettings().getVector("ORDER"+getName());
			// Each view column i takes its model index and identifier from entry i of ORDER. A
			// shorter list is allowed because hidden columns leave no entry. For example, ORDER
			// [2,0,1] makes view column 0 show model column 2.
			if (vctOrder.size()<=getColumnCount())
			{
				int len = Math.min(vctOrder.size(),getColumnCount());
				
				for (int i=0;i<len;i++) {
					getTableHeader().getColumnModel().getColumn(i).setModelIndex(Application.parseInt(vctOrder.get(i)));
					getTableHeader().getColumnModel().getColumn(i).setIdentifier(Application.parseInt(vctOrder.get(i)));
				}
			}
		}
		
		/** Remove hidden columns: **/
		if (hasHiddenColumns){
			System.out.println("HIDDEN COLUMNS: "+getName());
			Vector<String> vctOrder = Application.getInstance().getClientSettings().getVector("ORDER"+getName());
			// Any default model column whose index is missing from ORDER is hidden, but only when
			// more than two entries are saved. For example, with five default columns, ORDER
			// [0,2,4] hides 1 and 3.
			if (vctOrder.size()>2)
			if (this.getModel() instanceof CustomTableModel){
				{
					for (int i=0;i<((CustomTableModel)getModel()).getDefaultColumnCount();i++){
						if (!vctOrder.contains(""+i)){
							setHideColumn(i, true);
						}
					}
				}
			}
		}
		// Saves column moves and width changes as they happen.
		getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			
			@Override
			public void columnSelectionChanged(ListSelectionEvent arg0) {
				
			}
			
			@Override
			public void columnRemoved(TableColumnModelEvent arg0) {
			}
			
			@Override
			public void columnMoved(TableColumnModelEvent e) {
				// ORDER is saved only for tables that keep their order; the model then reapplies
				// its cell renderers for the new arrangement.
				if (keepOrder) saveColumnOrder();
				
				if (CustomTable.this.getModel() instanceof CustomTableModel){
					((CustomTableModel)CustomTable.this.getModel()).setCellRenderers();
				}
			}
			
			@Override
			public void columnMarginChanged(ChangeEvent e) {
				if (!isKeepWidth) return;
				
				Vector<String> columnWidth = new Vector<String>();
				for (int i=0; i<getColumnCount(); i++) columnWidth.add(Integer.toString(getTableHeader().getColumnModel().getColumn(i).getWidth()));
				
				boolean allDefault = true;
				for (String str : columnWidth){
					// Widths are not saved when every one is 75, the TableColumn default, so a
					// fresh default layout does not overwrite widths saved earlier.
					if (!str.equals("75")) {allDefault=false;break;}
				}
				if (!allDefault) Application.getInstance().getClientSettings().setVector("WIDTH"+getName(), columnWidth);
				// Keeps the header at its 35-pixel height after margin changes.
				getTableHeader().setPreferredSize(new Dimension(getPreferredSize().width,35));
			}
			
			@Override
			public void columnAdded(TableColumnModelEvent arg0) {
				
			}
		});

		if (getName() != null && getName().startsWith("TBL")){
			// The settings key drops the "TBL" prefix; for example "TBLInternal" reads
			// SortInternal and DescInternal. A saved 0 becomes 1 for other tables, and a negative
			// value always becomes 1.
			String tableName = getName().substring(3);
			int column = Application.getInstance().getClientSettings().getInt("Sort"+tableName);
			if (column == 0 && !tableName.equals("Internal") || column < 0) // saved column 0 means default settings; default sort column is 1, except for the Internal table.
				column = 1;
			
			Controller.getInstance().getLogger().LogStandard(getClass(), "setModel", "Table: "+getName()+", sort by: "+column);
			this.setSortedIndex(column, 
					Application.getInstance().getClientSettings().getBoolean("Desc"+tableName));
		}
	}

	protected void saveColumnOrder()
	{
		// Stores the model index shown at each view position; setModel and the column-id lookups
		// below read this same list.
		Vector<String> columnOrder = new Vector<String>();
		for (int i=0; i<getColumnCount(); i++) {
			int newOrderIndex = getTableHeader().getColumnModel().getColumn(i).getModelIndex();
			columnOrder.add(Integer.toString(newOrderIndex));
		}
		Application.getInstance().getClientSettings().setVector("ORDER"+getName(), columnOrder);
	}

	public CustomTableSorter getSorter()
	{
		return _sorter;
	}

	public boolean isKeepWidth() {
		return isKeepWidth;
	}

	public void setKeepWidth(boolean isKeepWidth) {
		this.isKeepWidth = isKeepWidth;
	}

	public boolean isKeepOrder() {
		return keepOrder;
	}

	public void setKeepOrder(boolean keepOrder) {
		this.keepOrder = keepOrder;
		// Dragging headers to reorder is enabled only when the order is kept.
		getTableHeader().setReorderingAllowed(keepOrder);
	}

	/**
	 * Sets true, if some columns are hidden. Will restore visibility state 
	 * @param hasHiddenColumns
	 */
	public void setHasHiddenColumns(boolean hasHiddenColumns) {
		this.hasHiddenColumns = hasHiddenColumns;
	}
	/**
	 * Returns true, if current table uses hidden features
	 */
	public boolean hasHiddenColumns() {
		return hasHiddenColumns;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		if (evt.isControlDown()){
			// Ctrl+A records rows 0..rowCount-1 as one interval so that removeHoverSelection
			// leaves all rows selected.
			if (evt.getKeyCode()==KeyEvent.VK_A) {
				selectionIntervals.clear();
				if (this.getRowCount()>0) selectionIntervals.add(new Point(0,this.getRowCount()-1));
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent evt) {	}

	private Timer resetTimer = new Timer(1500, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			findText=""; // clear search
		}
	});

	@Override
	public void keyTyped(KeyEvent evt) {
		final char keyChar=evt.getKeyChar();
		
		System.out.println("CustomTable: keyTyped: "+keyChar);
		if (keyChar=='\n' || keyChar == 27) {findText="";return;}
		
		// Character 8 is backspace and removes the last typed character; other letters and digits
		// extend the prefix.
		if (Character.isLetterOrDigit(keyChar) || keyChar==8){
			// backspace
			if (keyChar==8){
				if (!findText.isEmpty())findText=findText.substring(0,findText.length()-1);
			}else{
			    if (keyChar=='\n' || keyChar == 27) {findText="";return;}
				findText+=keyChar;
			}

			resetTimer.restart(); // to start from new
			
			// first, search all elements starting with the typed text (prefered)
			int viewColumn = this.getSelectedColumn();
			// With no selected column, the search uses the column last clicked; activeViewColumn
			// starts at 0.
			if (viewColumn<0) viewColumn = this.activeViewColumn;
			
			final int modelColumn=this.convertColumnIndexToModel(viewColumn);
			
			TableModel model = this.getModel();
			
			// The timer has already been restarted, so an empty model still gets the prefix
			// cleared later.
			if (model==null || model.getRowCount()==0) return;
			
			// Rows are matched by case-insensitive prefix in the chosen column. For example,
			// typing "b" then "o" looks for values starting with "bo".
			for (int row = 0; row < model.getRowCount(); row++) {
				Object value = model.getValueAt(row, modelColumn);
				if (value != null && value.toString().toLowerCase().startsWith(findText.toLowerCase())) {
					changeSelection(row, viewColumn, false, false);
					return;
				}
			}
						
			// secondly search any element starting with the pressed key alone
			findText=String.valueOf(keyChar);

			for (int row = 0; row < model.getRowCount(); row++) {
				Object value = model.getValueAt(row, modelColumn);
				if (value != null && value.toString().toLowerCase().startsWith(findText.toLowerCase())) {
					changeSelection(row, viewColumn, false, false);
					return;
				}
			}

			// nothing found starting with pressed key. Reset search.
			findText="";
		}
	}
	
	/**
	 * -1 means no row is currently hover-selected.
	 */
	private int hoveredRow=-1;
		
	private IconSelectedCellRenderer callCellRenderer;
	private IconSelectedCellRenderer menuCellRenderer;
	private UserStatusRenderer userCellRenderer;
	
	/**
	 * Each Point holds a range picked by clicks or Ctrl+A: x is the first row and y the last row.
	 */
	private Vector<Point> selectionIntervals;

	/**
	 * View column of the last click; keyTyped searches it when no column is selected.
	 */
	private int activeViewColumn;
	
	@Override
	public void mouseDragged(MouseEvent e) { }

	@Override
	public void mouseMoved(MouseEvent e) {
		try{
			if (staticSelection) return;
			// Hover is paused while a popup is showing, so the rows a context menu acts on stay
			// selected.
			if (isPopupMenuOpen()) return;
			
			Point p = e.getPoint();
			
			int newHoveredRow = this.rowAtPoint(p);
			
			if (hoveredRow!=newHoveredRow)
			{
				removeHoverSelection();
				hoveredRow=newHoveredRow;

				// When the user has picked rows, the hover row is added to them; otherwise it
				// replaces the selection.
				if (selectionIntervals.size()>0){
					addRowSelectionInterval(hoveredRow, hoveredRow);
				}else{
					setRowSelectionInterval(hoveredRow, hoveredRow);
				}

				repaint();
			}
			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	

	public void removeHoverSelection() {
		try{
			if (hoveredRow<0) return;
			
			boolean found=false;
			for (Point point : selectionIntervals) {
				// A row is kept if it lies inside any recorded range. For example, with range
				// (2,5), hover row 4 stays selected and row 6 is deselected.
				if (hoveredRow==point.x || (hoveredRow>point.x && hoveredRow<=point.y)){
					found=true;
				}
			}
			
			
			if (!found) {
				this.removeRowSelectionInterval(hoveredRow, hoveredRow);
			}			
		}catch(Exception e){e.printStackTrace();}
		// Reset even after an error, so a stale row is never reused.
		hoveredRow=-1;
	}

	@Override
	public void clearSelection() {
		hoveredRow=-1;
		// selectionIntervals is checked for null because this override can run before the
		// constructor has created the list.
		if (selectionIntervals!=null) selectionIntervals.clear();
		super.clearSelection();
	}
	
	public int findRowAt(int x,int y){
		
		int rowHeight=this.getRowHeight();
		
		// Guesses the row by dividing y by the row height, for example y=70 with height 33 gives
		// row 2, then checks it against that row's cell rectangle.
		int row=y/rowHeight;
		
		Rectangle rect = new Rectangle(0, this.getCellRect(row, 0, false).y, getWidth(), this.getCellRect(row, 0, false).height);
		
		if (rect.contains(x,y)){
			// matches expected row
			return row;
		}
		
		// make a line over-ranged
		int r1 = row>3?row-3:0;
		int r2 = row>this.getRowCount()-4?row+3:this.getRowCount()-1;
		
		for (int r=r1;r<r2; r++){ 
			rect = new Rectangle(0, this.getCellRect(r, 0, false).y, getWidth(), this.getCellRect(r, 0, false).height);
			if (rect.contains(x,y)) return r;
		}
		
		return -1;
	}

	/**
	 * Maps a view position to a model column through saved ORDER; for example, with ORDER [2,0,1],
	 * position 0 gives 2. It returns column unchanged when the table is unnamed, no order is
	 * saved, or column lies past the list.
	 */
	public int getRealColumnId(int column)
	{
		if (getName()==null || getName().length()==0) return column;
		
		int found_column=column;
		try{
			if (Application.getInstance().getClientSettings().getVector("ORDER"+getName()).size()>0){
				Vector<String> vct = Application.getInstance().getClientSettings().getVector("ORDER"+getName());
				
				for(int i=0;i<vct.size();i++){
					if (i==column) {found_column=  Application.parseInt(vct.get(i)); break;}
				}
			}
		}catch(Exception e){
			Controller.getInstance().getLogger().LogError(getClass(), getName()+" getRealColumnId("+column+"), error: "+e.getMessage());
		}
		
		return found_column;		
	}
	
	/**
	 * Same lookup as getRealColumnId, but it returns -2 for an unnamed table and -1 when no entry
	 * matches.
	 */
	public int getColumnId(int column)
	{
		if (getName()==null || getName().length()==0) return -2;
		try{
			if (Application.getInstance().getClientSettings().getVector("ORDER"+getName()).size()>0){
				Vector<String> vct = Application.getInstance().getClientSettings().getVector("ORDER"+getName());
				for(int i=0;i<vct.size();i++){
					if (i==column) return Application.parseInt(vct.get(i));
				}
			}
		}catch(Exception e){
			Controller.getInstance().getLogger().LogError(getClass(), getName()+" getColumnId("+column+"), error: "+e.getMessage());
		}
		
		return -1;
	}
	
	/**
	 * Inverse of getRealColumnId: the position of real_column in ORDER; for example, with ORDER
	 * [2,0,1], model column 0 gives 1.
	 */
	public int getCurrentColumnId(int real_column)
	{
		if (getName()==null || getName().length()==0) return real_column;
		
		int found_column=real_column;
		try{
			if (Application.getInstance().getClientSettings().getVector("ORDER"+getName()).size()>0){
				Vector<String> vct = Application.getInstance().getClientSettings().getVector("ORDER"+getName());
				
				for(int i=0;i<vct.size();i++){
					if (real_column==Application.parseInt(vct.get(i))) { found_column=i; break;}
				}
			}
		}catch(Exception e){
			Controller.getInstance().getLogger().LogError(getClass(), getName()+" getCurrentColumnId("+real_column+"), error: "+e.getMessage());
		}
		
		return found_column;
	}

	public TableCellRenderer getCallCellRenderer()
	{
		// Built on first use and then shared by every column that gets it; the icon uses the
		// selected-row text color.
		if (callCellRenderer==null) 
			callCellRenderer = new IconSelectedCellRenderer(
					ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 18,ThemeColors.getInstance().getSelectedRowTextColor()), 
					Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial")
			) ;

		return callCellRenderer;
	}

	public TableCellRenderer getMenuCellRenderer()
	{
		if (menuCellRenderer==null) 
			menuCellRenderer = new IconSelectedCellRenderer(
					ThemeIcons.getInstance().getThemeIcon("BurgerMenu", 18,ThemeColors.getInstance().getSelectedRowTextColor()), 
					Controller.getInstance().getDictionary().getPhrase("options")
			) ;

		return menuCellRenderer;
	}

	private TableCellRenderer getUserCellRenderer() {
		if (userCellRenderer==null){
			userCellRenderer=new UserStatusRenderer();
		}
		
		return userCellRenderer;
	}
	
	public void setCallCellRendererAt(int column)
	{
		if (column>-1 && column<getColumnCount()){
			this.getColumnModel().getColumn(column).setCellRenderer(getCallCellRenderer());
		}
	}

	public void setMenuCellRendererAt(int column)
	{
		if (column>-1 && column<getColumnCount())
			this.getColumnModel().getColumn(column).setCellRenderer(getMenuCellRenderer());
	}
	
	public void setContactCellRenderer(){
		// Puts the user status renderer on the view position that currently shows model column 0.
		int column=this.getCurrentColumnId(0);
		
		if (column>-1 && column<getColumnCount())
			this.getColumnModel().getColumn(column).setCellRenderer(getUserCellRenderer());
	}

	public int getSortedIndex()
	{
		// Returns 0 when no sorter exists.
		if (getSorter()==null) return 0;
		return getSorter().getCurrentSortColumn();
	}

	public boolean isSortDescOrder()
	{
		if (getSorter()==null) return false;
		return getSorter().getDescOrder();
	}

	public void setSortedIndex(int index, boolean descOrder)
	{
		if (getSorter()==null) return;
		getSorter().sortColumn(index, descOrder);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		int col = columnAtPoint(e.getPoint());
		if (col!=-1) this.activeViewColumn=col;
		
		boolean controlDown = false;
		boolean shiftDown = false;
		if((e.getModifiers() & InputEvent.SHIFT_MASK)==InputEvent.SHIFT_MASK) shiftDown = true;
		if((e.getModifiers() & InputEvent.CTRL_MASK)==InputEvent.CTRL_MASK) controlDown = true;

		Point p = e.getPoint();
		int selectedRow = rowAtPoint(p);
		

		if (shiftDown && selectionIntervals.size()>0){
			// Shift-click extends the last recorded range toward the clicked row. For example,
			// (3,3) with a click on 7 becomes (3,7); a click on 1 becomes (1,3). That range then
			// becomes the only selection and the only record.
			Point lastPoint = selectionIntervals.get(selectionIntervals.size()-1);
			
			if (selectedRow<lastPoint.x) lastPoint.x=selectedRow; else lastPoint.y=selectedRow;
			
			setRowSelectionInterval(lastPoint.x, lastPoint.y);
			
			selectionIntervals.clear();

			selectionIntervals.add(lastPoint);
			
			return;
		}
		
		
		if (controlDown || shiftDown){
			addRowSelectionInterval(selectedRow, selectedRow);
		}else{
			// A right click keeps an existing selection so a context menu acts on every row
			// picked.
			if (Application.isRightClickEvent(e) && selectionIntervals.size()>0) {
				System.out.println("CustomTable right click, selected: "+selectionIntervals.size());
				return;
			}
			
			selectionIntervals.clear();
			super.clearSelection();

			setRowSelectionInterval(selectedRow, selectedRow);
		}
		
		// Ctrl-clicks and plain clicks each record a one-row range.
		selectionIntervals.add(new Point(selectedRow, selectedRow));
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		if (staticSelection) return;
		if (isPopupMenuOpen()) return;
		
		removeHoverSelection();
	}
	
	private boolean isPopupMenuOpen(){
		// Finds a popup by a visible window whose class name starts with javax.swing.Popup, so
		// only popups shown in their own window are detected.
		for(Window win : Window.getWindows()) {
			if (win.isVisible() && 
					win.getClass().getCanonicalName().startsWith("javax.swing.Popup"))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void mousePressed(MouseEvent e) { }

	@Override
	public void mouseReleased(MouseEvent e) { }

	public void setCustomHeader() {
		try {
			for (int i = 0; i < getTableHeader().getColumnModel().getColumnCount(); i++) {
				TableColumn customColumn = getTableHeader().getColumnModel().getColumn(i);
				// Gives every header column a CustomTableHeaderRenderer, which
				// setCustomTableHeaderRenderer's cast relies on.
				customColumn.setHeaderRenderer(new CustomTableHeaderRenderer());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSelectionIntervalsCount() {
		return selectionIntervals.size();
	}
	
	public static void packColumns(JTable table, int margin) {
		// Sizes each column from its header alone, using the header's default renderer; cell
		// contents are not measured.
		final TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

        for (int c=0; c<table.getColumnCount(); c++) {
            TableColumn col = table.getColumnModel().getColumn(c);
            int width = 0;

            // Get width of column header
            Component headerComp = headerRenderer.getTableCellRendererComponent(
                    table, col.getHeaderValue(), false, false, -1, c);
            width = headerComp.getSize().width;
            
            // A new renderer component often has zero size, so its preferred width usually decides
            // before the margin is added.
            width = Math.max(width, headerComp.getPreferredSize().width);
            // Add margin
            width += margin;

            // Set the width
            col.setPreferredWidth(width);
        }
    }
}
