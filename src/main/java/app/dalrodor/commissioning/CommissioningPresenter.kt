package app.dalrodor.commissioning

/** A presenter that drives a commissioning screen through its states. */
interface CommissioningPresenter : control.CommissioningController
