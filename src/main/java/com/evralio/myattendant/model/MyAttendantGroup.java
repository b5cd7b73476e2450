package com.evralio.myattendant.model;

import evralio.vsl.backend.myattendant.MyAttendantGroupModel;
import evralio.vsl.ui.components.buttonpanel.ButtonPanel;

import java.util.Vector;

/**
 * The buttons of one attendant group, one per button model of the group. The list object stays
 * the same when the group model is replaced, so the panels showing it keep their reference.
 */
public class MyAttendantGroup extends Vector<MyAttendantButton> {

	private static final long serialVersionUID = 1L;
	private MyAttendantGroupModel dataModel;
	private Vector<ButtonPanel<?, ?>> panels = new Vector<ButtonPanel<?, ?>>();

	public MyAttendantGroup(MyAttendantGroupModel dataModel) {
		setDataModel(dataModel);
	}

	/**
	 * The panel is repainted whenever the group model is replaced.
	 */
	public void addButtonPanelListener(ButtonPanel<?, ?> panel) {
		panels.add(panel);
	}

	public void setDataModel(MyAttendantGroupModel dataModel) {
		this.dataModel = dataModel;
		clear();
		for (int i = 0; i < dataModel.getButtons().size(); i++)
			add(new MyAttendantButton(dataModel.getButton(i)));
		for (ButtonPanel<?, ?> panel : panels)
			panel.repaint();
	}

	public MyAttendantGroupModel getDataModel() {
		return dataModel;
	}

	public int getButtonCount() {
		return size();
	}

	public MyAttendantButton getButton(int i) {
		return get(i);
	}

	public Vector<MyAttendantButton> getButtons() {
		return this;
	}
}
